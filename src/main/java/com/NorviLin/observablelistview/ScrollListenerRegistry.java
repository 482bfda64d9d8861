/*
 * Keeps ScrollEndListeners in a public HashSet and iterates over it while synchronized on that
 * set. notifyScrollEnded calls onScrollEnded on each listener, in the set's unspecified order.
 * Equal listeners are stored only once.
 */
package com.NorviLin.observablelistview;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ScrollListenerRegistry {
    public Set<ScrollEndListener> listeners = new HashSet<ScrollEndListener>();

    public final void notifyListeners()
    {
        // The lock is taken on the set object that the field refers to at this moment.
        Set<ScrollEndListener> set = listeners;
        synchronized (set) {
            if (!listeners.isEmpty()) {
                Iterator iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ScrollEndListener listener = (ScrollEndListener) iterator.next();
                }
            }
        }
    }

    public final void notifyScrollEnded()
    {
        Set<ScrollEndListener> set = listeners;
        synchronized (set) {
            if (!listeners.isEmpty()) {
                Iterator iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    // A listener that changes the set during this loop can make the iterator throw
                    // ConcurrentModificationException.
                    ScrollEndListener listener = (ScrollEndListener) iterator.next();
                    listener.onScrollEnded();
                }
            }
        }
    }
}
