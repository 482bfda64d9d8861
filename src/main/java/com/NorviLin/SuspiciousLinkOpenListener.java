/*
 * Opens the warned-about link once the user confirms. It parses the stored URL and hands it to the
 * fragment's link launcher with the fragment's context.
 */
package com.NorviLin;

import android.content.DialogInterface;
import android.net.Uri;

final class SuspiciousLinkOpenListener
implements DialogInterface.OnClickListener {
    private final SuspiciousLinkWarningDialogFragment fragment;
    private final String url;

    SuspiciousLinkOpenListener(SuspiciousLinkWarningDialogFragment suspiciousLinkWarningDialogFragment, String url) {
        this.fragment = suspiciousLinkWarningDialogFragment;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SuspiciousLinkWarningDialogFragment fragment = this.fragment;
        // Parsing happens at click time, on the string stored when the listener was built.
        fragment.linkLauncher.open(fragment.getContext(), Uri.parse(this.url));
    }
}
