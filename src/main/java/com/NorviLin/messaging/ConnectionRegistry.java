/*
 * Eagerly created singleton holding connection listeners. notifyConnectionChanged calls each of
 * them on the caller's thread.
 */
package com.NorviLin.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners told when the chat-server connection comes up or goes down. */
public final class ConnectionRegistry {
    public interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }

    private static final ConnectionRegistry INSTANCE = new ConnectionRegistry();
    /**
     * Copy-on-write: listeners may add or remove themselves while a notification runs, because the
     * loop walks the snapshot taken when it began. A listener added mid-loop is first told on the
     * next change.
     */
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public static ConnectionRegistry getInstance() {
        return INSTANCE;
    }

    public void addListener(ConnectionListener listener) {
        // No duplicate check: a listener added twice is called twice, and remove takes out one
        // occurrence.
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public void notifyConnectionChanged(boolean connected) {
        for (ConnectionListener listener : listeners) {
            listener.onConnectionChanged(connected);
        }
    }
}
