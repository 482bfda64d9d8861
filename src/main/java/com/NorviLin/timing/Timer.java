/*
 * Measures elapsed milliseconds from construction on a clock that keeps counting through device
 * sleep.
 */
package com.NorviLin.timing;

import android.os.SystemClock;

/** Times one piece of work from its creation. */
public final class Timer {
    private final long start = SystemClock.elapsedRealtime();

    /** Milliseconds since the timer was made. */
    public long stop() {
        return SystemClock.elapsedRealtime() - start;
    }
}
