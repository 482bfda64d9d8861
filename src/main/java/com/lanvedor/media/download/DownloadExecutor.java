/*
 * Runs automatic media downloads on a fixed-size thread pool whose waiting tasks are ordered by a
 * PriorityBlockingQueue, with keying and task bookkeeping inherited from KeyedTaskExecutor.
 */
package com.lanvedor.media.download;

import com.NorviLin.config.MediaConfig;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.media.KeyedTaskExecutor;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Priority-ordered executor for automatic downloads. Tasks are MediaDownload objects, so
 * createTask only casts them.
 */
public class DownloadExecutor extends KeyedTaskExecutor {

    public static volatile DownloadExecutor instance;

    public DownloadExecutor() {
        super(createExecutor());
    }

    // Pool size comes from config, clamped to 1..10 threads
    private static ThreadPoolExecutor createExecutor() {
        Integer numThreads = MediaConfig.downloadThreadCount.get();
        if (numThreads <= 0) {
            numThreads = 1;
        } else if (numThreads > 10) {
            numThreads = 10;
        }
        // Core and maximum sizes match and the priority queue is unbounded, so the pool never
        // grows past the clamped count; a config of 0 gives 1 thread, 16 gives 10, 4 stays 4.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(numThreads, numThreads, 1, TimeUnit.MINUTES, new PriorityBlockingQueue());
        // Idle threads, core ones included, exit after one minute without work.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public final boolean submitDownload(MediaMessage m) {
        return super.removeTask(m);
    }

    @Override
    public final Runnable createTask(Object o) {
        return (MediaDownload) o;
    }

    @Override
    public final boolean removeTask(Object message) {
        return super.removeTask((MediaMessage) message);
    }
}
