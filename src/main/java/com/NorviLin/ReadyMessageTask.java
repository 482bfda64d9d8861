/*
 * Runnable that hands a message sent straight from a chat queue to the owning queue's
 * MessageSender, dispatching it to the handler first and then to the observer.
 */
package com.NorviLin;

import com.NorviLin.messaging.MessageSender;
import com.NorviLin.protocol.Message2;

final class ReadyMessageTask implements Runnable {
    private final PendingMessageQueue.KeyedMessageQueue queue;
    private final Message2 message;

    @Override
    public final void run() {
        // Reaches the sender through the queue's outer reference, so the sender used is the one
        // owned by the queue that posted this task.
        PendingMessageQueue.KeyedMessageQueue keyedMessageQueue = this.queue;
        Message2 message = this.message;
        MessageSender messageSender = keyedMessageQueue.outer.messageSender;
        messageSender.handler.dispatch(message);
        messageSender.observer.dispatch(message);
    }

    ReadyMessageTask(PendingMessageQueue.KeyedMessageQueue queue, Message2 message) {
        this.queue = queue;
        this.message = message;
    }
}
