/*
 * Passes the message and status to the message sender's updateMessageStatus. The store is used
 * only to reach that sender, and the call runs on whichever thread executes this task.
 */
package com.NorviLin.data;

import com.NorviLin.protocol.Message2;

final class MessageStatusTask implements Runnable {

    private final MessageStore messageStore;
    private final Message2 message;
    private final int status;

    MessageStatusTask(MessageStore messageStore, Message2 message, int status) {
        this.messageStore = messageStore;
        this.message = message;
        this.status = status;
    }

    @Override
    public final void run() {
        MessageStore messageStore = this.messageStore;
        Message2 message = this.message;
        int status = this.status;
        messageStore.messageSender.updateMessageStatus(message, status);
    }
}
