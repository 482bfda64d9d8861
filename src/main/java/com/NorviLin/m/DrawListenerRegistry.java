/*
 * Registry of one-shot draw notifiers. register adds a notifier under the set's lock, and fireAll,
 * under the same lock, marks each registered notifier drawn and then removes it.
 */
package com.NorviLin.m;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Holds draw notifiers that are fired together by {@link #fireAll()}.
 */
public final class DrawListenerRegistry {
    public Set<DrawNotifier> callbacks = new HashSet<DrawNotifier>();

    public final void fireAll() {
        Object object = this.callbacks;
        synchronized (object) {
            if (this.callbacks.isEmpty()) {
                return;
            }
            // Fired notifiers are collected and removed after the loop, because removing from the
            // HashSet while iterating it would throw ConcurrentModificationException. The set ends
            // up empty, so each notifier fires once per registration.
            List<DrawNotifier> drawnObservers = null;
            for (DrawNotifier observer : (Set<DrawNotifier>) (Set) this.callbacks) {
                observer.markDrawn();
                if (drawnObservers == null) {
                    drawnObservers = new LinkedList<DrawNotifier>();
                }
                drawnObservers.add(observer);
            }
            if (drawnObservers != null) {
                for (DrawNotifier drawn : drawnObservers) {
                    this.callbacks.remove(drawn);
                }
            }
            return;
        }
    }

    /**
     * Adds a notifier to be fired by {@link #fireAll()}.
     */
    public final void register(DrawNotifier notifier) {
        synchronized (this.callbacks) {
            ((Set) this.callbacks).add(notifier);
        }
    }
}
