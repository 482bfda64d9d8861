/*
 * Wraps one ThreadPoolExecutor that the whole app shares through getInstance. Every Runnable entry
 * point and every AsyncTask entry point ends in the same pool, so callers may use any of the
 * names.
 */
package com.lanvedor.util;

import android.os.AsyncTask;
import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background executor: a small pool of background-priority threads for work that must
 * stay off the main thread. execute, post, enqueue and runInBackground are one operation;
 * execute, executeTask and runTask with an AsyncTask run its background part on the pool.
 */
public final class AppInfo implements Executor {
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built pool.
     */
    private static volatile AppInfo instance;
    private final ThreadPoolExecutor pool;

    private AppInfo() {
        // The thread count is the processor count clamped to between 2 and 4: 1 core gives 2, 3
        // cores give 3, and 8 cores give 4.
        int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        AtomicInteger count = new AtomicInteger();
        // Core and maximum sizes match and the queue is unbounded, so extra tasks wait in the
        // queue instead of adding threads.
        pool = new ThreadPoolExecutor(threads, threads, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                runnable -> new Thread(() -> {
                    // The priority is set inside the new thread, so it applies to that worker and
                    // not to the caller.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }, "app-worker-" + count.incrementAndGet()));
        // Idle workers exit after 10 seconds, so an unused pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
    }

    public static AppInfo getInstance() {
        if (instance == null) {
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo();
                }
            }
        }
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        pool.execute(task);
    }

    public void post(Runnable task) {
        execute(task);
    }

    public void enqueue(Runnable task) {
        execute(task);
    }

    public void runInBackground(Runnable task) {
        execute(task);
    }

    @SafeVarargs
    public final <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // The usual AsyncTask rules apply: a task can be executed only once, and its onPostExecute
        // still runs on the main thread.
        task.executeOnExecutor(pool, params);
    }

    @SafeVarargs
    public final <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        execute(task, params);
    }

    @SafeVarargs
    public final <P> void runTask(AsyncTask<P, ?, ?> task, P... params) {
        executeTask(task, params);
    }
}
