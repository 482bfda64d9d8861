/*
 * Closes the bulk leave-groups dialog without acting on any group.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class BulkLeaveDismissListener implements DialogInterface.OnClickListener {
    private final ConversationsFragment.BulkLeaveGroupsDialogFragment fragment;

    BulkLeaveDismissListener(ConversationsFragment.BulkLeaveGroupsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Nothing else is changed, so the groups keep their state.
        fragment.dismiss();
    }
}
