/*
 * Marks a message key as received by the server, using a receipt type and timestamp. An optional
 * callback runs only when the store reports that the mark succeeded.
 */
package com.NorviLin.data;

import com.NorviLin.protocol.Message2.MessageKey;

final class ConditionalCallbackTask implements Runnable {

    private final MessageStore messageStore;
    private final MessageKey key;
    private final int receiptType;
    private final long timestamp;
    private final Runnable callback;

    ConditionalCallbackTask(MessageStore messageStore, MessageKey messageKey, int receiptType,
                            long timestamp, Runnable runnable) {
        this.messageStore = messageStore;
        this.key = messageKey;
        this.receiptType = receiptType;
        this.timestamp = timestamp;
        this.callback = runnable;
    }

    @Override
    public final void run() {
        MessageStore messageStore = this.messageStore;
        MessageKey messageKey = this.key;
        int receiptType = this.receiptType;
        long timestamp = this.timestamp;
        Runnable receiptCallback = this.callback;
        // A null callback is allowed and the store call still runs. The callback is skipped
        // whenever markReceivedByServer returns false.
        if (messageStore.markReceivedByServer(messageKey, receiptType, timestamp) && receiptCallback != null) {
            receiptCallback.run();
        }
    }
}
