/*
 * Closes the exit-group dialog without leaving the group.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class ExitGroupDismissListener implements DialogInterface.OnClickListener {
    private final ConversationsFragment.ExitGroupDialogFragment fragment;

    ExitGroupDismissListener(ConversationsFragment.ExitGroupDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Dismissing the dialog is the only effect.
        fragment.dismiss();
    }
}
