/*
 * Handles the confirm button of the exit-group dialog for one group. When the network is
 * available, it marks the group as leaving and queues a background leave task. Otherwise it shows
 * a failure toast.
 */
package com.NorviLin;

import android.content.DialogInterface;

import com.NorviLin.data.ChatEntry2;
import com.lanvedor.util.Log;

final class ExitGroupConfirmListener implements DialogInterface.OnClickListener {
    private final ConversationsFragment.ExitGroupDialogFragment fragment;
    private final ChatEntry2 group;

    ExitGroupConfirmListener(ConversationsFragment.ExitGroupDialogFragment fragment, ChatEntry2 group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ConversationsFragment.ExitGroupDialogFragment fragment = this.fragment;
        ChatEntry2 group = this.group;
        Log.i("conversations/user-try-leaveGroup");
        // Only a network check at click time decides whether the leave task is queued.
        if (fragment.networkStatus.isAvailable()) {
            Log.i(new StringBuilder("conversations/exit/group:").append(group).toString());
            fragment.groupStore.markLeaving(group.jid, true);
            fragment.executor.execute(new ExitGroupRunnable(fragment, group));
        } else {
            fragment.toaster.show(R.string.failed_to_leave_group, 0);
        }
        // The leave counter grows by one even when nothing was queued because the network was
        // unavailable.
        fragment.leaveCounter.set(fragment.leaveCounter.get() + 1);
        fragment.groupStore.setStatus(2);
        // The dialog closes in both the online and the offline case.
        fragment.dismiss();
    }
}
