/*
 * A Runnable that, when run, has MessageStore add its plaintext-disabled message to the chat named
 * by the held message's key.
 */
package com.NorviLin.data;

import com.NorviLin.protocol.Message2;

/**
 * Gives the chat of a message that arrived in an emptied chat its encryption marker.
 */
final class MessageDelayTask implements Runnable {
    private final MessageStore messageStore;
    private final Message2 message;

    MessageDelayTask(MessageStore messageStore, Message2 message) {
        this.messageStore = messageStore;
        this.message = message;
    }

    @Override
    public final void run() {
        this.messageStore.addPlaintextDisabledMessage(this.message.key.jid);
    }
}
