/*
 * Swaps the exit-group dialog for a mute dialog on the same chat. The mute dialog is shown first
 * and the exit dialog is dismissed after it.
 */
package com.NorviLin;

import android.content.DialogInterface;

import com.NorviLin.jid.Jid;
import com.lanvedor.util.Preconditions;

final class ExitGroupMuteConfirmListener implements DialogInterface.OnClickListener {
    private final ConversationsFragment.ExitGroupDialogFragment fragment;
    private final Jid chat;

    ExitGroupMuteConfirmListener(ConversationsFragment.ExitGroupDialogFragment fragment, Jid chat) {
        this.fragment = fragment;
        this.chat = chat;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ConversationsFragment.ExitGroupDialogFragment exitfragment = fragment;
        MuteDialogFragment muteDialog = MuteDialogFragment.newInstance(chat);
        // getFragmentManager returns null when the fragment is detached; the null check covers
        // that case before the dialog is shown.
        muteDialog.show(Preconditions.checkNotNull(exitfragment.getFragmentManager()), null);
        exitfragment.dismiss();
    }
}
