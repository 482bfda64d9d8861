/*
 * Holds one lazily built shared instance, created under a class lock; the volatile field lets
 * other threads see it once built.
 */
package com.NorviLin;

/** Settings of status playback, one per process; pages receive it when they are built. */
public final class StatusSettings {
    private static volatile StatusSettings instance;

    public static StatusSettings getInstance() {
        if (instance == null) {
            synchronized (StatusSettings.class) {
                if (instance == null) {
                    instance = new StatusSettings();
                }
            }
        }
        return instance;
    }
}
