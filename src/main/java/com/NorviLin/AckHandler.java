/*
 * A single process-wide observer list: onAckReceived and onAckCleared call every registered
 * listener with the chat and with true or false respectively.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;
import com.lanvedor.util.ObserverList;

/**
 * Whether the user has written in a chat: the chat screens hear, on the main thread, when a
 * chat gets its first message of the user's (received) and when that is undone (cleared).
 */
public final class AckHandler extends ObserverList<AckHandler.Listener> {
    /**
     * The only instance, since the constructor is private.
     */
    public static final AckHandler INSTANCE = new AckHandler();

    private AckHandler() {
    }

    public void onAckReceived(Jid chat) {
        for (Listener listener : observers) {
            listener.onMyMessagesChanged(chat, true);
        }
    }

    public void onAckCleared(Jid chat) {
        for (Listener listener : observers) {
            listener.onMyMessagesChanged(chat, false);
        }
    }

    public interface Listener {
        void onMyMessagesChanged(Jid chat, boolean hasMyMessages);
    }
}
