/*
 * Sends a user's own unsent messages in per-chat order once the connection is up. Each chat id
 * maps to a KeyedMessageQueue that holds pending messages in insertion order, plus the set of
 * those that are ready. A message is sent only when it and every message before it in its chat are
 * ready. removePending, reached through enqueueMessage, drops a message from its queue and may let
 * the ones behind it go. Sending goes to the session scheduler, and a task is posted that notifies
 * the sender's handler and observer.
 */
package com.NorviLin;

import com.NorviLin.data.MessageStore;
import com.NorviLin.messaging.ChatConnectivity;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageSender;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Preconditions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PendingMessageQueue implements ChatConnectivity.Listener {
    public final AppInfo mainThread;
    public final ConnectionSession sendScheduler;
    public final MessageSender messageSender;

    private static volatile PendingMessageQueue instance;
    /**
     * Keyed by the jid's id string. Access goes through the synchronized getQueueFor, which
     * creates queues and never removes them.
     */
    public final Map<String, KeyedMessageQueue> queuesByKey;

    private PendingMessageQueue(AppInfo mainThread, ConnectionSession sendScheduler, MessageSender messageSender) {
        this.queuesByKey = new HashMap<>();
        this.mainThread = mainThread;
        this.sendScheduler = sendScheduler;
        this.messageSender = messageSender;
    }

    public static PendingMessageQueue getInstance() {
        if (instance == null) {
            synchronized (PendingMessageQueue.class) {
                if (instance == null) {
                    instance = new PendingMessageQueue(AppInfo.getInstance(), ConnectionSession.getInstance(), MessageSender.getInstance());
                }
            }
        }
        return instance;
    }

    /** At each login the own messages still waiting for the server go out, in order per chat. */
    @Override
    public final void onChatConnectivityChanged(boolean connected) {
        if (connected) {
            for (Message2 message : MessageStore.getInstance().getUnsentMessages()) {
                getQueueFor(message.key.jid).markReadyOrSend(message);
            }
        }
    }

    /**
     * Despite its name, this removes the message from its chat's pending queue. That can unblock
     * the messages queued behind it.
     */
    public final void enqueueMessage(Message2 message) {
        this.getQueueFor(Preconditions.checkNotNull(message.key.jid)).removePending(message);
    }

    /**
     * Synchronized on the outer object so two callers for the same chat get the same queue, not
     * two separate ones.
     */
    final synchronized KeyedMessageQueue getQueueFor(com.NorviLin.jid.Jid jid) {
        KeyedMessageQueue queue = this.queuesByKey.get(jid.id);
        if (queue == null) {
            queue = new KeyedMessageQueue();
            this.queuesByKey.put(jid.id, queue);
        }
        return queue;
    }

    final class KeyedMessageQueue {
        // Lets the posted tasks reach the enclosing queue's sender.
        final PendingMessageQueue outer = PendingMessageQueue.this;
        /**
         * Insertion order is send order. The first entry is the only one that can be released
         * next.
         */
        private final LinkedHashMap<Message2.MessageKey, Message2> pendingMessages;
        private final HashSet<Message2.MessageKey> readyIds;

        public KeyedMessageQueue() {
            this.pendingMessages = new LinkedHashMap<>();
            this.readyIds = new HashSet<>();
        }

        /**
         * Releases messages from the head while each head is marked ready, and stops at the first
         * one that is not. For example, with A, B, C pending and only B ready, nothing is sent.
         * Once A becomes ready, A and B are sent and C stays.
         */
        private synchronized void drainReady() {
            Iterator<Map.Entry<Message2.MessageKey, Message2>> iter = this.pendingMessages.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Message2.MessageKey, Message2> entry = iter.next();
                if (!this.readyIds.contains(entry.getKey())) {
                    break;
                }
                Message2 message = entry.getValue();
                iter.remove();
                this.readyIds.remove(entry.getKey());
                PendingMessageQueue.this.sendScheduler.schedule(message, false, 0L);
                PendingMessageQueue.this.mainThread.post(new SentMessageTask(this, message));
            }
        }

        final synchronized void addPending(Message2 message) {
            this.pendingMessages.put(message.key, message);
        }

        /**
         * A message this queue does not hold is sent at once, with no ordering wait. A held
         * message is only marked ready, then draining decides whether it can go now.
         */
        final synchronized void markReadyOrSend(Message2 message) {
            if (!this.pendingMessages.containsKey(message.key)) {
                PendingMessageQueue.this.sendScheduler.schedule(message, false, 0L);
                PendingMessageQueue.this.mainThread.post(new ReadyMessageTask(this, message));
                return;
            }
            this.readyIds.add(message.key);
            this.drainReady();
        }

        /**
         * Clears the ready mark even when the message was not pending. Drains only after a real
         * removal, because only that can expose a new head.
         */
        final synchronized void removePending(Message2 message) {
            boolean removed = this.pendingMessages.remove(message.key) != null;
            this.readyIds.remove(message.key);
            if (removed) {
                this.drainReady();
            }
        }

        @Override
        public final synchronized String toString() {
            return "[pending:" + this.pendingMessages.size() + " ready:" + this.readyIds.size() + "]";
        }
    }
}
