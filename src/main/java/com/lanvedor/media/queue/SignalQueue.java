/*
 * Hands each new value of a stream to all registered listeners and keeps the latest value for
 * listeners that join later. set, enqueue and accept all take the same path. The value and a copy
 * of the listener list are taken under the lock, and delivery then runs outside it, so a listener
 * may call back into this queue, or block, without holding up other callers.
 */
package com.lanvedor.media.queue;

import com.lanvedor.util.ValueListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Holds the latest value of one stream. Each value set is handed to every listener, on the
 * listener's executor when it has one; a listener added after a value gets that value at once.
 */
public final class SignalQueue<T> implements ValueListener<T> {
    private final List<Entry<T>> listeners = new ArrayList<>();
    private T value;

    public final void set(T newValue) {
        List<Entry<T>> targets;
        synchronized (this) {
            // Writing the value and copying the list in one locked step means a listener added at
            // the same moment either is in this copy or reads the new value in addListener, so it
            // never misses the value.
            value = newValue;
            targets = new ArrayList<>(listeners);
        }
        for (Entry<T> entry : targets) {
            entry.deliver(newValue);
        }
    }

    public final void enqueue(T newValue) {
        set(newValue);
    }

    @Override
    public final void accept(T newValue) {
        set(newValue);
    }

    public final synchronized T get() {
        return value;
    }

    public final synchronized void clear() {
        // Listeners are dropped without hearing that the value was cleared.
        value = null;
        listeners.clear();
    }

    public final void addListener(ValueListener<T> listener, Executor executor) {
        Entry<T> entry = new Entry<>(listener, executor);
        T current;
        synchronized (this) {
            listeners.add(entry);
            current = value;
        }
        // A null value is never replayed to a new listener, though set(null) still reaches the
        // existing ones.
        if (current != null) {
            entry.deliver(current);
        }
    }

    private static final class Entry<T> {
        final ValueListener<T> listener;
        final Executor executor;

        Entry(ValueListener<T> listener, Executor executor) {
            this.listener = listener;
            this.executor = executor;
        }

        void deliver(final T value) {
            // With no executor, the listener runs on the thread that called set or addListener.
            if (executor == null) {
                listener.accept(value);
            } else {
                executor.execute(() -> listener.accept(value));
            }
        }
    }
}
