/*
 * Provides one lazily created instance, using double-checked locking on the class with a volatile
 * field; the class holds no state.
 */
package com.NorviLin.ranking;

/** The ranking of status posters, one per process; pages receive it when they are built. */
public final class StatusRanking {
    private static volatile StatusRanking instance;

    public static StatusRanking getInstance() {
        if (instance == null) {
            synchronized (StatusRanking.class) {
                if (instance == null) {
                    instance = new StatusRanking();
                }
            }
        }
        return instance;
    }
}
