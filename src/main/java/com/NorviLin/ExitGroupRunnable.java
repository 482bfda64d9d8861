/*
 * Sends the leave request for one group on a worker thread. It waits 300 ms, then gives the sender
 * a MessageSendTask built from the fragment's account, job id and group store for the group's jid.
 */
package com.NorviLin;

import android.os.SystemClock;

import com.NorviLin.data.ChatEntry2;

final class ExitGroupRunnable implements Runnable {
    private final ConversationsFragment.ExitGroupDialogFragment fragment;
    private final ChatEntry2 group;

    ExitGroupRunnable(ConversationsFragment.ExitGroupDialogFragment fragment, ChatEntry2 group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public final void run() {
        ConversationsFragment.ExitGroupDialogFragment fragment = this.fragment;
        ChatEntry2 group = this.group;
        // The pause blocks the executor thread that runs this task, not the thread that queued it.
        SystemClock.sleep(300L);
        fragment.sender.send(new MessageSendTask(fragment.account, fragment.jobId, fragment.groupStore, group.jid, null, null, 16, null));
    }
}
