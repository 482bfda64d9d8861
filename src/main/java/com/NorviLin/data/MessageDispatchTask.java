/*
 * A Runnable that, when run, passes the held message and its index to MessageStore's notifier, so
 * the dispatch happens on whichever thread runs the task.
 */
package com.NorviLin.data;

import com.NorviLin.protocol.Message2;

/**
 * Tells the chat list and observers about a message that replaced its placeholder.
 */
final class MessageDispatchTask implements Runnable {
    private final MessageStore messageStore;
    private final Message2 message;
    private final int index;

    MessageDispatchTask(MessageStore messageStore, Message2 message, int index) {
        this.messageStore = messageStore;
        this.message = message;
        this.index = index;
    }

    @Override
    public final void run() {
        this.messageStore.notifier.dispatch(this.message, this.index);
    }
}
