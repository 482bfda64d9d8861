/*
 * Runs at most one task per token on a ThreadPoolExecutor: submit builds a task through createTask
 * only for a new token, maps it, and queues a wrapping entry. All access to the map is
 * synchronized on this executor, including the cleanup each entry does when it finishes, which
 * drops its own token so the next submit starts fresh. Cancel drops a token at once, so a second
 * task for that token may run while the first is still finishing.
 */
package com.lanvedor.media;

import com.lanvedor.media.task.Cancelable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class KeyedTaskExecutor<TOKEN, ARGS, TASK extends Runnable> {

    /**
     * Holds queued and running entries, keyed by token; guarded by this object's monitor.
     */
    private final Map<TOKEN, TaskEntry> tasks = new HashMap<>();
    private final ThreadPoolExecutor executor;

    public KeyedTaskExecutor(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    /**
     * For a token already present, returns the existing task and discards the new args without
     * calling createTask. The entry is put into the map before execute, and run's cleanup needs
     * the lock held here, so even a task that starts at once cannot remove it early.
     */
    public final synchronized TASK submit(TOKEN token, ARGS args) {
        TaskEntry entry = this.tasks.get(token);
        if (entry == null) {
            entry = new TaskEntry(token, createTask(args), args);
            this.tasks.put(token, entry);
            this.executor.execute(entry);
        }
        return entry.task;
    }

    public abstract TASK createTask(ARGS args);

    public final synchronized Set<TOKEN> getTokens() {
        // Returns a copy so callers can iterate without holding the lock while tasks finish.
        return new HashSet<TOKEN>(this.tasks.keySet());
    }

    public final synchronized boolean cancel(TOKEN token) {
        TaskEntry entry = this.tasks.get(token);
        if (entry == null) {
            return false;
        }
        // The task itself is told to cancel only if it implements Cancelable; executor.remove only
        // drops an entry still in the queue, so a task already running keeps going unless its own
        // cancel stops it.
        entry.cancel();
        this.executor.remove(entry);
        this.tasks.remove(token);
        return true;
    }

    public final synchronized TASK getTask(TOKEN token) {
        TaskEntry entry = this.tasks.get(token);
        if (entry != null) {
            return entry.task;
        }
        return null;
    }

    public final synchronized boolean contains(TOKEN token) {
        return this.tasks.containsKey(token);
    }

    /**
     * Returns false for unknown tokens and for entries still waiting in the queue, since running
     * is set only when run begins.
     */
    public final synchronized boolean isRunning(TOKEN token) {
        TaskEntry entry = this.tasks.get(token);
        if (entry != null && entry.running) {
            return true;
        }
        return false;
    }

    /**
     * The result is true only if the entry was still queued; for a running or finished entry the
     * token is removed from the map but false is returned.
     */
    protected synchronized boolean removeTask(TOKEN token) {
        TaskEntry entry = this.tasks.remove(token);
        if (entry != null) {
            return this.executor.remove(entry);
        }
        return false;
    }

    private final class TaskEntry implements Cancelable, Comparable, Runnable {

        public final TASK task;
        private final TOKEN token;
        private final ARGS args;
        /**
         * Written outside the lock in run, so volatile keeps isRunning's reads current.
         */
        public volatile boolean running = false;

        TaskEntry(TOKEN token, TASK task, ARGS args) {
            this.token = token;
            this.task = task;
            this.args = args;
        }

        @Override
        public final void cancel() {
            if (this.task instanceof Cancelable) {
                ((Cancelable) this.task).cancel();
            }
        }

        @Override
        public final int compareTo(Object o) {
            TaskEntry other = (TaskEntry) o;
            if (this.task instanceof Comparable) {
                return ((Comparable) this.task).compareTo(other.task);
            }
            return 0;
        }

        @Override
        public final void run() {
            try {
                this.running = true;
                this.task.run();
            } finally {
                // Clears the token while it still maps to this entry, even when the task throws, so a
                // later submit with the same token can start a new task.
                synchronized (KeyedTaskExecutor.this) {
                    // The identity check matters after cancel plus a new submit: the old entry
                    // must not remove the newer entry now mapped to the same token.
                    if (KeyedTaskExecutor.this.tasks.get(this.token) == this) {
                        KeyedTaskExecutor.this.removeTask(this.token);
                    }
                }
                this.running = false;
            }
        }
    }
}
