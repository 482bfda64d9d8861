/*
 * Sends the message through the store's message sender with mode -1; this is the only work done,
 * and it runs on whichever thread executes the task.
 */
package com.NorviLin.data;

import com.NorviLin.protocol.Message2;

final class StatusUpdateTask implements Runnable {

    private final MessageStore messageStore;
    private final Message2 message;

    StatusUpdateTask(MessageStore messageStore, Message2 message) {
        this.messageStore = messageStore;
        this.message = message;
    }

    @Override
    public final void run() {
        MessageStore messageStore = this.messageStore;
        Message2 message = this.message;
        messageStore.messageSender.sendMessage(message, -1);
    }
}
