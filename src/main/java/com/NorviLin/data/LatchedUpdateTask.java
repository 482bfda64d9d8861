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
        messageStore.messageSender.sendMessage(msg, mode);
        // Not in a finally block, so if sendMessage throws, the count is never decremented and a
        // thread waiting on the latch keeps waiting.
        latch.countDown();
    }
}
