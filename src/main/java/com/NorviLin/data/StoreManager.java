/*
 * Wraps the shared MessageStore so that media code adds a finished message and deletes one through
 * a single entry point. Both calls go straight to the store, and add returns the store's own
 * result.
 */
package com.NorviLin.data;

import com.NorviLin.protocol.Message2;

/** Adds finished outgoing media messages to the message store, which hands them to the sender. */
public final class StoreManager {
    private static volatile StoreManager instance;
    private final MessageStore store;

    private StoreManager(MessageStore store) {
        this.store = store;
    }

    public static StoreManager getInstance() {
        if (instance == null) {
            synchronized (StoreManager.class) {
                if (instance == null) {
                    instance = new StoreManager(MessageStore.getInstance());
                }
            }
        }
        return instance;
    }

    public final boolean add(Message2 message) {
        return store.addMessage(message);
    }

    /** Deletes a message with its media file. */
    public final void delete(Message2 message) {
        store.deleteMessage(message, true, false, false);
    }
}
