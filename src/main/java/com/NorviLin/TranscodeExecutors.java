/*
 * Sends transcode requests to one of two thread pools based on a media type byte. Types 1 and 23
 * share a four-thread pool, and every other type runs one at a time on a single thread.
 */
package com.NorviLin;

import com.lanvedor.media.transcode.TranscodeQueue;
import com.lanvedor.media.transcode.TranscodeRequest;
import com.lanvedor.media.transcode.TranscodeSelector;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TranscodeExecutors {
    public static volatile TranscodeExecutors instance;
    private final TranscodeQueue serialQueue;
    private final TranscodeQueue parallelQueue;

    public TranscodeExecutors(TranscodeSelector transcodeSelector) {
        // Core and maximum sizes are equal and the work queue is unbounded, so the pool stays at
        // four threads, and extra requests wait in the queue instead of being rejected.
        parallelQueue = new TranscodeQueue(transcodeSelector, new ThreadPoolExecutor(4, 4, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()));
        // A single worker with a FIFO queue runs these requests one after another in the order
        // they were submitted.
        serialQueue = new TranscodeQueue(transcodeSelector, new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()));
    }

    public final TranscodeQueue getQueueFor(byte b) {
        // For example, type 23 goes to the four-thread pool and type 2 to the single-thread pool.
        return b == 1 || b == 23 ? this.parallelQueue : this.serialQueue;
    }

    public final void submitTranscode(TranscodeRequest r, byte b) {
        this.getQueueFor(b).submit(r.id, r);
    }
}
