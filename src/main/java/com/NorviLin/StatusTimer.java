/*
 * Holds one eagerly built shared instance whose defaultDuration is fixed at 4500.
 */
package com.NorviLin;

/** How long a status page shows when its content gives no time of its own; pages receive it when they are built. */
public final class StatusTimer {
    public static final StatusTimer instance = new StatusTimer();
    public final long defaultDuration = 4500L;
}
