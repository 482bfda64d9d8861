/*
 * Background executor for app jobs, created lazily as a process-wide singleton; add and addJob are
 * interchangeable entry points.
 */
package com.NorviLin;

import com.lanvedor.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background jobs one at a time, in the order they were added. A job that throws is logged
 * and dropped; the next one runs.
 */
public final class JobQueue {
    private static volatile JobQueue instance;
    /**
     * One worker thread named JobQueue, so jobs never overlap and run in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> new Thread(task, "JobQueue"));

    public static JobQueue getInstance() {
        if (instance == null) {
            synchronized (JobQueue.class) {
                if (instance == null) {
                    instance = new JobQueue();
                }
            }
        }
        return instance;
    }

    public void addJob(Runnable job) {
        add(job);
    }

    public void add(Runnable job) {
        Log.i("jobqueue/add " + job.getClass().getSimpleName());
        // The try inside the task keeps a throwing job from disturbing the worker, so later jobs
        // still run; Errors are not caught here.
        executor.execute(() -> {
            try {
                job.run();
            } catch (RuntimeException e) {
                Log.e("jobqueue/failed " + job.getClass().getSimpleName(), e);
            }
        });
    }
}
