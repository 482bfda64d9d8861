/*
 * Adds the message in the background with the given status. When that returns true, it sends
 * what-code 2 to the notifier handler, with the status as arg1 and the message as obj; a false
 * result sends nothing.
 */
package com.NorviLin.data;

import android.os.Message;

import com.NorviLin.protocol.Message2;

final class MessageFailTask implements Runnable {

    private final MessageStore messageStore;
    private final Message2 message;
    private final int status;

    MessageFailTask(MessageStore messageStore, Message2 message, int status) {
        this.messageStore = messageStore;
        this.message = message;
        this.status = status;
    }

    @Override
    public final void run() {
        MessageStore messageStore = this.messageStore;
        Message2 message = this.message;
        int status = this.status;
        if (messageStore.addMessageInBackground(message, status)) {
            // Same what-code as MessageDeliverTask, which passes -1 in arg1 where this task passes
            // the status.
            Message.obtain(messageStore.notifier.handler, 2, status, 0, message).sendToTarget();
        }
    }
}
