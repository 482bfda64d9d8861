/*
 * A link button that shows a warning dialog before opening a link. When highlight types are given,
 * a click opens the dialog with the URL and those types; without them, it behaves as a plain
 * LinkButton.
 */
package com.NorviLin;

import android.view.View;

import com.NorviLin.core.AppConfig;

import java.util.Set;

public final class SuspiciousLinkWarningButton
extends LinkButton {
    private final Set<Integer> highlightTypes;

    /**
     * The public constructor only reorders its last two arguments for the private one.
     */
    public SuspiciousLinkWarningButton(MessageWorker messageWorker, AppConfig coreSettings, LinkOpener linkHandler, String url, int n, Set<Integer> set) {
        this(messageWorker, coreSettings, linkHandler, url, set, n);
    }

    private SuspiciousLinkWarningButton(MessageWorker messageWorker, AppConfig coreSettings, LinkOpener linkHandler, String url, Set<Integer> set, int n) {
        // Fixed colour values are passed to the base button along with n.
        super(messageWorker, coreSettings, linkHandler, url, n, -65536, 1711315404);
        this.highlightTypes = set;
    }

    @Override
    public final void onClick(View view) {
        // The view's context must be a DialogToastActivity for the cast to succeed.
        if (this.highlightTypes != null) {
            SuspiciousLinkWarningDialogFragment fragment = SuspiciousLinkWarningDialogFragment.newInstance(this.url, this.highlightTypes);
            ((DialogToastActivity) view.getContext()).showDialogFragment(fragment);
            return;
        }
        super.onClick(view);
    }
}
