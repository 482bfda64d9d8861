package com.NorviLin.data;

import com.NorviLin.protocol.Message2;

import java.util.concurrent.CountDownLatch;

/**
 * Lets a waiting thread block until this send has run.
 */
final class LatchedUpdateTask implements Runnable {

    private final MessageStore messageStore;
    private final Message2 message;
    private final int mode;
    private final CountDownLatch latch;

    LatchedUpdateTask(MessageStore messageStore, Message2 message, int mode, CountDownLatch latch) {
        this.messageStore = messageStore;
        this.message = message;
        this.mode = mode;
        this.latch = latch;
    }

    @Override
    public final void run() {
        MessageStore messageStore = this.messageStore;
        Message2 msg = this.message;
        int mode = this.mode;
        CountDownLatch latch = this.latch;
        try {
            messageStore.messageSender.sendMessage(msg, mode);
        } finally {
            // In a finally block, so the count is decremented even if sendMessage throws and a
            // thread waiting on the latch is released.
            latch.countDown();
        }
    }
}
