/*
 * Warns before a suspicious link opens. It shows the url with chosen character positions given a
 * red background, plus Open and Cancel buttons. newInstance copies the position set into an
 * ArrayList, because Bundle stores integer lists but not sets. onCreateDialog turns each position
 * into a one-character span. Open hands the url to SuspiciousLinkOpenListener.
 */
package com.NorviLin;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import java.util.ArrayList;
import java.util.Set;

/** Before a suspicious link opens: the url with its suspicious characters (positions) marked, and Open. */
public class SuspiciousLinkWarningDialogFragment extends DialogFragment {
    final LinkOpener linkLauncher = LinkOpener.getInstance();

    public static SuspiciousLinkWarningDialogFragment newInstance(String url, Set<Integer> highlights) {
        SuspiciousLinkWarningDialogFragment fragment = new SuspiciousLinkWarningDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        // The set's iteration order is carried into the list, but order does not matter because
        // every position is marked the same way.
        args.putIntegerArrayList("highlights", new ArrayList<>(highlights));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String url = getArguments().getString("url");
        SpannableString text = new SpannableString(url);
        // The arguments must come from newInstance; otherwise the list is null and the loop
        // throws.
        for (int position : getArguments().getIntegerArrayList("highlights")) {
            // Out-of-range positions are skipped, so a stale index cannot make setSpan throw.
            // Position 3 in "abcd" marks just "d".
            if (position >= 0 && position < url.length()) {
                text.setSpan(new BackgroundColorSpan(Color.RED), position, position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(getResources().getQuantityString(R.plurals.suspicious_links_label, 1))
                .setMessage(text)
                .setPositiveButton(R.string.open, new SuspiciousLinkOpenListener(this, url))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
