/*
 * Asks the store to remove the message's call log. Only when that returns true does it send
 * what-code 2 to the notifier handler, with arg1 -1 and the message as obj.
 */
package com.NorviLin.data;

import android.os.Message;

import com.NorviLin.protocol.Message2;

public final class MessageDeliverTask implements Runnable {

    private final MessageStore messageStore;
    private final Message2 message;

    public MessageDeliverTask(MessageStore messageStore, Message2 message) {
        this.messageStore = messageStore;
        this.message = message;
    }

    @Override
    public final void run() {
        MessageStore messageStore = this.messageStore;
        Message2 msg = this.message;
        if (messageStore.removeMessageCallLog(msg)) {
            // obtain takes a Message from the platform pool, and sendToTarget queues it on the
            // handler's thread.
            Message.obtain(messageStore.notifier.handler, 2, -1, 0, msg).sendToTarget();
        }
    }
}
