package com.facebook.maps.overlay;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vendor maps SDK's work queue (not rebuilt): tasks run one at a time on a background
 * thread; lockdown cancels those still queued under its key.
 */
public final class TaskRunner {
    public abstract static class Task implements Runnable {
        String key;

        public void onCancelled() {
        }
    }

    private static final TaskRunner INSTANCE = new TaskRunner();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Task> queued = new ArrayList<>();

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public static void submit(final Task task, String key) {
        task.key = key;
        synchronized (INSTANCE.queued) {
            INSTANCE.queued.add(task);
        }
        INSTANCE.executor.execute(() -> {
            synchronized (INSTANCE.queued) {
                if (!INSTANCE.queued.remove(task)) {
                    return;
                }
            }
            task.run();
        });
    }

    public static void runOnMainThread(Task task) {
        MAIN.post(task);
    }

    /** Cancels every task still waiting under the key (the zoom level that was left). */
    public void lockdown(String key) {
        List<Task> cancelled = new ArrayList<>();
        synchronized (queued) {
            for (Task task : queued) {
                if (key.equals(task.key)) {
                    cancelled.add(task);
                }
            }
            queued.removeAll(cancelled);
        }
        for (Task task : cancelled) {
            task.onCancelled();
        }
    }
}
