/*
 * Gives out the values of MessageStore's pendingMessages map through a lazily created singleton.
 */
package com.NorviLin.data;

import com.NorviLin.protocol.Message2;

import java.util.ArrayList;

/** The own messages that the server has not received yet, as MessageStore holds them. */
public final class PendingMessagesStore {
    private static volatile PendingMessagesStore instance;
    private final MessageStore messageStore;

    private PendingMessagesStore(MessageStore messageStore) {
        this.messageStore = messageStore;
    }

    public static PendingMessagesStore getInstance() {
        if (instance == null) {
            synchronized (PendingMessagesStore.class) {
                if (instance == null) {
                    instance = new PendingMessagesStore(MessageStore.getInstance());
                }
            }
        }
        return instance;
    }

    /** A copy, so it can be walked off the main thread while messages are sent. */
    public Iterable<Message2> getPendingMessages() {
        // The copy is taken once per call, so messages added or removed later do not show in the
        // returned list.
        return new ArrayList<>(messageStore.pendingMessages.values());
    }
}
