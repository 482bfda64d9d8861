/*
 * Tracks groups the user is leaving so the chat list can show them as busy. markLeaving and
 * isLeaving manage a concurrent set. setStatus logs and runs every observer on the main thread.
 * leaveCallback builds the handler for one leave answer: on success it removes the user from the
 * group and adds a "left" system message, and on error it shows a failure message. Either way it
 * clears the mark and calls setStatus(1). A single instance is built lazily from the shared
 * MessageChannel and MessageWorker.
 */
package com.NorviLin;

import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.NorviLin.protocol.message.SystemMessage;
import com.lanvedor.util.Log;
import com.lanvedor.util.ObserverList;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The groups the user is leaving: marked until the server has them, so the chat list shows them
 * busy. setStatus ends a batch of marks and tells the observers (on the main thread). The
 * server's answer to a leave (leaveCallback) ends its mark: a result takes the user out of the
 * group, an error keeps the group and tells the user.
 */
public final class GroupLeaveManager extends ObserverList<Runnable> {
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile GroupLeaveManager instance;
    /**
     * A concurrent set, because marks are set and cleared on different threads: callers mark, and
     * server answers unmark.
     */
    private final Set<Jid> leaving = ConcurrentHashMap.newKeySet();
    private final MessageChannel channel;
    private final MessageWorker mainThread;
    /** Groups the user asked to leave since the app started. */
    final AtomicInteger leaveCount = new AtomicInteger();

    private GroupLeaveManager(MessageChannel channel, MessageWorker mainThread) {
        this.channel = channel;
        this.mainThread = mainThread;
    }

    public static GroupLeaveManager getInstance() {
        if (instance == null) {
            synchronized (GroupLeaveManager.class) {
                if (instance == null) {
                    instance = new GroupLeaveManager(MessageChannel.getInstance(), MessageWorker.getInstance());
                }
            }
        }
        return instance;
    }

    void markLeaving(Jid group, boolean isLeaving) {
        if (isLeaving) {
            leaving.add(group);
        } else {
            leaving.remove(group);
        }
    }

    boolean isLeaving(Jid group) {
        return leaving.contains(group);
    }

    /** status 2: a batch of leave requests was queued. */
    void setStatus(int status) {
        Log.i("groups/leave/status " + status + " leaving=" + leaving.size() + " asked=" + leaveCount.get());
        // Observers always run on the main thread, whichever thread set the status, so they can
        // update views.
        mainThread.post(() -> {
            for (Runnable observer : observers) {
                observer.run();
            }
        });
    }

    /** The answer handler of the leave request (code 16) of group. */
    public ResponseCallback leaveCallback(Jid group) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(ProtocolNode node, String id) {
                // On success the user leaves the stored membership, so isMember turns false for
                // this group.
                GroupParticipantsStore.getInstance().removeParticipant(group, AppConfig2.getInstance().getMeJid());
                // the group's chat notes that the user left (action 5)
                long now = System.currentTimeMillis();
                // The key is from-me, with id "left-" plus the current time in milliseconds.
                // Action 5 is the one the comment above names.
                MessageStore.getInstance().addMessage(new SystemMessage(new Message2.MessageKey(group, true, "left-" + now), now, 5));
                onAnswered(group, true);
            }

            @Override
            public void onError(int code) {
                Log.w("groups/leave/error " + group + " " + code);
                mainThread.show(R.string.failed_to_leave_group, 0);
                // The group keeps its members on error, but its mark is still cleared so the chat
                // list stops showing it as busy.
                onAnswered(group, false);
            }
        };
    }

    /** status 1: the server answered one leave. */
    private void onAnswered(Jid group, boolean left) {
        Log.i("groups/leave/answered " + group + " left=" + left);
        // The mark is cleared before setStatus, so the observers see the group as no longer
        // leaving.
        markLeaving(group, false);
        setStatus(1);
    }

    void send(MessageSendTask task) {
        Log.i("groups/leave/send " + task.rawJid);
        // Only queues the message. The answer arrives through the callback from leaveCallback.
        channel.send(task.toMessage());
    }
}
