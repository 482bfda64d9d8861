/*
 * Sends the leave request for one group picked in the bulk dialog. It waits 300 ms on the executor
 * thread, then gives the sender a MessageSendTask built from the fragment's account, job id and
 * group store.
 */
package com.NorviLin;

import android.os.SystemClock;

import com.NorviLin.jid.Jid;

final class LeaveGroupRunnable implements Runnable {
    private final ConversationsFragment.BulkLeaveGroupsDialogFragment fragment;
    private final Jid group;

    LeaveGroupRunnable(ConversationsFragment.BulkLeaveGroupsDialogFragment fragment, Jid group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public final void run() {
        ConversationsFragment.BulkLeaveGroupsDialogFragment bulkFragment = fragment;
        Jid group = this.group;
        SystemClock.sleep(300L);
        // Unlike the single-group task, this one passes the group's rawJid field.
        bulkFragment.sender.send(new MessageSendTask(bulkFragment.account, bulkFragment.jobId, bulkFragment.groupStore, group.rawJid, null, null, 16, null));
    }
}
