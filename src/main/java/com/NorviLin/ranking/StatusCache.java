/*
 * Lazily creates one instance with double-checked locking on the class; the volatile field makes
 * the finished instance visible to other threads.
 */
package com.NorviLin.ranking;

/** The status reply screen's handle on the status-ranking data; it holds nothing of its own yet. */
public final class StatusCache {
    private static volatile StatusCache instance;

    public static StatusCache getInstance() {
        if (instance == null) {
            synchronized (StatusCache.class) {
                if (instance == null) {
                    instance = new StatusCache();
                }
            }
        }
        return instance;
    }
}
