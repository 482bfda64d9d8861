/*
 * Process-wide entry point for serial background work: getInstance lazily builds one WorkQueue
 * with double-checked locking, and execute passes each task to a SerialExecutor built from
 * AppInfo.
 */
package com.NorviLin;

import com.lanvedor.util.AppInfo;
import com.lanvedor.util.SerialExecutor;

/**
 * Background work that must run one task at a time, in the order it was queued.
 */
public final class WorkQueue {
    /**
     * volatile so the unlocked check in getInstance never sees a partly built instance.
     */
    private static volatile WorkQueue instance;

    private final SerialExecutor queue = new SerialExecutor(AppInfo.getInstance());

    public static WorkQueue getInstance() {
        if (instance == null) {
            synchronized (WorkQueue.class) {
                if (instance == null) {
                    instance = new WorkQueue();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        queue.execute(task);
    }
}
