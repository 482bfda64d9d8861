/*
 * Replaces the bulk leave-groups dialog with a mute dialog for the same chats. The mute dialog is
 * shown first and the bulk dialog is dismissed after it.
 */
package com.NorviLin;

import android.content.DialogInterface;

import com.lanvedor.util.Preconditions;

import java.util.ArrayList;

final class BulkMuteConfirmListener implements DialogInterface.OnClickListener {
    private final ConversationsFragment.BulkLeaveGroupsDialogFragment fragment;
    private final ArrayList chats;

    BulkMuteConfirmListener(ConversationsFragment.BulkLeaveGroupsDialogFragment fragment, ArrayList chats) {
        this.fragment = fragment;
        this.chats = chats;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ConversationsFragment.BulkLeaveGroupsDialogFragment bulkFragment = fragment;
        // getFragmentManager returns null when the fragment is detached; the null check covers
        // that case before the mute dialog is shown.
        MuteDialogFragment.newInstance(chats).show(Preconditions.checkNotNull(bulkFragment.getFragmentManager()), null);
        bulkFragment.dismiss();
    }
}
