/*
 * Holds one lazily built shared instance, made once under a class lock, with a volatile field so
 * other threads see it fully built.
 */
package com.NorviLin;

/** Preferences of the status screens, one per process; pages receive it when they are built. */
public final class StatusPreferences {
    private static volatile StatusPreferences instance;

    public static StatusPreferences getInstance() {
        if (instance == null) {
            synchronized (StatusPreferences.class) {
                if (instance == null) {
                    instance = new StatusPreferences();
                }
            }
        }
        return instance;
    }
}
