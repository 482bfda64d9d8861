/*
 * Keeps observers in one copy-on-write list that every register and unregister alias shares.
 */
package com.lanvedor.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers in registration order. Registering one twice keeps one entry, so it is told once;
 * observers may unregister while being notified. The alias pairs are the names callers use.
 */
public class ObserverList<T> {
    /**
     * Iteration sees a snapshot, so an observer removed during notification is still told in that
     * pass. The field is protected so subclasses can iterate it.
     */
    protected final CopyOnWriteArrayList<T> observers = new CopyOnWriteArrayList<>();

    public void register(T observer) {
        // Duplicates are judged with equals, so an equal but distinct observer is not added.
        observers.addIfAbsent(observer);
    }

    public void unregister(T observer) {
        observers.remove(observer);
    }

    public void registerObserver(T observer) {
        register(observer);
    }

    public void unregisterObserver(T observer) {
        unregister(observer);
    }

    public void registerListener(T observer) {
        register(observer);
    }

    public void unregisterListener(T observer) {
        unregister(observer);
    }

    public void addListener(T observer) {
        register(observer);
    }

    public void removeListener(T observer) {
        unregister(observer);
    }
}
