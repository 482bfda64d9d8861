/*
 * Keeps the marker work for each chat from being queued twice. queueForEmptyChat records the jid
 * in a set and posts the task to MessageWorker only when the jid was not already waiting.
 */
package com.NorviLin.data;

import com.NorviLin.MessageWorker;
import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.MessageFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Makes the "messages are end-to-end encrypted" marker that opens every chat: a system message
 * of action 19.
 */
public final class PlaintextDisabledHelper {
    private static volatile PlaintextDisabledHelper instance;
    final MessageFactory messageFactory;
    final Clock clock;
    private final MessageWorker worker;
    private final Set<Jid> queued = new HashSet<>();

    private PlaintextDisabledHelper(MessageFactory messageFactory, Clock clock, MessageWorker worker) {
        this.messageFactory = messageFactory;
        this.clock = clock;
        this.worker = worker;
    }

    public static PlaintextDisabledHelper getInstance() {
        if (instance == null) {
            synchronized (PlaintextDisabledHelper.class) {
                if (instance == null) {
                    instance = new PlaintextDisabledHelper(MessageFactory.getInstance(), Clock.getInstance(), MessageWorker.getInstance());
                }
            }
        }
        return instance;
    }

    /** Runs the task that gives an emptied chat its marker, once however many messages arrive. */
    final void queueForEmptyChat(Jid jid, Runnable task) {
        // The set is a plain HashSet touched by both the calling thread and the worker thread, so
        // every access locks on it.
        synchronized (this.queued) {
            // add returns false while the jid is still queued, so three messages arriving for one
            // emptied chat before the task runs lead to one run.
            if (!this.queued.add(jid)) {
                return;
            }
        }
        this.worker.execute(() -> {
            synchronized (this.queued) {
                // The jid is removed before task.run, so a call that arrives while the task runs
                // queues a new run instead of being dropped.
                this.queued.remove(jid);
            }
            task.run();
        });
    }
}
