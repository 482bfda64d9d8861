/*
 * App-wide observer list of Runnables; reload runs each registered observer in turn on the calling
 * thread.
 */
package com.NorviLin.data;

import com.lanvedor.util.ObserverList;

/**
 * The chat list's reload requests: each registered observer reloads its chats when run, e.g. once
 * the connection is active again.
 */
public final class ChatHistory extends ObserverList<Runnable> {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ChatHistory instance = new ChatHistory();

    public static ChatHistory getInstance() {
        return instance;
    }

    public void reload() {
        for (Runnable observer : observers) {
            observer.run();
        }
    }
}
