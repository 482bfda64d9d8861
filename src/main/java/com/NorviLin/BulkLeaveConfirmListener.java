/*
 * Handles the confirm button of the bulk leave-groups dialog. When the network is available, it
 * marks each group as leaving and queues one leave task per group on the fragment's executor.
 * Otherwise it shows a failure toast.
 */
package com.NorviLin;

import android.content.DialogInterface;

import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;

import java.util.List;

final class BulkLeaveConfirmListener implements DialogInterface.OnClickListener {
    private final ConversationsFragment.BulkLeaveGroupsDialogFragment fragment;
    private final List groups;

    BulkLeaveConfirmListener(ConversationsFragment.BulkLeaveGroupsDialogFragment fragment, List groups) {
        this.fragment = fragment;
        this.groups = groups;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ConversationsFragment.BulkLeaveGroupsDialogFragment bulkFragment = fragment;
        List groups = this.groups;
        Log.i("conversations/bulk-user-try-leaveGroup");
        // Only a network check at click time decides whether any leave task is queued.
        if (bulkFragment.networkStatus.isAvailable()) {
            for (Jid group : (List<Jid>) groups) {
                Log.i(new StringBuilder("conversations/bulkexit/group:").append(group).toString());
                bulkFragment.groupStore.markLeaving(group, true);
                bulkFragment.executor.execute(new LeaveGroupRunnable(bulkFragment, group));
            }

        } else {
            bulkFragment.toaster.show(R.string.failed_to_leave_group, 0);
        }
        // The leave counter grows by the number of groups even when the network was unavailable
        // and nothing was queued.
        bulkFragment.leaveCounter.set(bulkFragment.leaveCounter.get() + groups.size());
        bulkFragment.groupStore.setStatus(2);
        // The dialog closes in both the online and the offline case.
        bulkFragment.dismiss();
    }
}
