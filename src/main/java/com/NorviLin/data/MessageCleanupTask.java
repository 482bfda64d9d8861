/*
 * Inserts a message into the store with -1. Only when the insert reports success does it call
 * clear on the status store for the message's remote JID.
 */
package com.NorviLin.data;

import com.NorviLin.protocol.Message2;

final class MessageCleanupTask implements Runnable {

    private final MessageStore messageStore;
    private final Message2 message;

    MessageCleanupTask(MessageStore messageStore, Message2 message) {
        this.messageStore = messageStore;
        this.message = message;
    }

    @Override
    public final void run() {
        MessageStore messageStore = this.messageStore;
        Message2 message = this.message;
        if (messageStore.insertMessage(message, -1)) {
            messageStore.statusStore.clear(message.key.remoteJid);
        }
    }
}
