/*
 * Eagerly created, process-wide observer list for the login state. notifyChanged calls every
 * registered Listener in turn, on the caller's thread.
 */
package com.NorviLin.messaging;

import com.lanvedor.util.ObserverList;

/** Tells listeners when the chat connection logs in or closes; the connection calls notifyChanged. */
public final class ChatConnectivity extends ObserverList<ChatConnectivity.Listener> {
    public static final ChatConnectivity instance = new ChatConnectivity();

    public interface Listener {
        void onChatConnectivityChanged(boolean connected);
    }

    private ChatConnectivity() {
    }

    public void notifyChanged(boolean connected) {
        // A listener that throws ends the loop, and the listeners after it are not told.
        for (Listener listener : this.observers) {
            listener.onChatConnectivityChanged(connected);
        }
    }
}
