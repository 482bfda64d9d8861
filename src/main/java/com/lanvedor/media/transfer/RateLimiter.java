/*
 * Counts the total bytes sent since construction and sleeps until that total fits the rate; the
 * clock starts at construction, not at the first chunk, and sent is unguarded, so calls must come
 * from one thread at a time.
 */
package com.lanvedor.media.transfer;

/** Keeps a transfer at or under a rate in bytes a second (0: no limit) by sleeping between chunks. */
public final class RateLimiter {
    private final long bytesPerSecond;
    private final long start = System.nanoTime();
    private long sent;

    public RateLimiter(long bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    public final void throttle(int bytes) throws InterruptedException {
        sent += bytes;
        if (bytesPerSecond > 0) {
            // Example at 16,384 bytes a second: after 32,768 bytes sent and 500 ms gone, due is
            // 2,000 - 500, so the thread sleeps for 1,500 ms.
            long due = sent * 1000L / bytesPerSecond - (System.nanoTime() - start) / 1000000L;
            if (due > 0) {
                Thread.sleep(due);
            }
        }
    }
}
