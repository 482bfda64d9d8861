/*
 * Holds one lazily built shared instance, created once under a class lock and published through a
 * volatile field.
 */
package com.NorviLin;

/** Who sees the user's statuses, one per process; pages receive it when they are built. */
public final class StatusVisibility {
    private static volatile StatusVisibility instance;

    public static StatusVisibility getInstance() {
        if (instance == null) {
            synchronized (StatusVisibility.class) {
                if (instance == null) {
                    instance = new StatusVisibility();
                }
            }
        }
        return instance;
    }
}
