/*
 * A lazily created singleton that bundles three other singletons; its fields are filled when the
 * first getInstance runs and are never replaced.
 */
package com.NorviLin.messaging;

import com.NorviLin.JobQueue;

/** What a screen needs to hand work to the linked web client: its session, stanza ids and the job queue. */
public final class MessagingManager {
    /**
     * Volatile so the double-checked creation publishes a fully built object.
     */
    private static volatile MessagingManager instance;
    public final WebSession webSession = WebSession.getInstance();
    public final MessageChannel idGenerator = MessageChannel.getInstance();
    public final JobQueue jobManager = JobQueue.getInstance();

    public static MessagingManager getInstance() {
        if (instance == null) {
            synchronized (MessagingManager.class) {
                if (instance == null) {
                    instance = new MessagingManager();
                }
            }
        }
        return instance;
    }
}
