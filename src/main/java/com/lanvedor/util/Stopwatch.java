/*
 * Measures the time elapsed since construction.
 */
package com.lanvedor.util;

import android.os.SystemClock;

/** Times one named piece of work from its creation. */
public final class Stopwatch {
    private final String name;
    private final long start = SystemClock.elapsedRealtime();

    public Stopwatch(String name) {
        this.name = name;
    }

    /** Milliseconds since creation; logged under the stopwatch's name. */
    public long elapsed() {
        // elapsedRealtime is monotonic and keeps counting during deep sleep. Every call measures
        // from creation, not from the previous call.
        long elapsed = SystemClock.elapsedRealtime() - start;
        Log.d(name + " took " + elapsed + "ms");
        return elapsed;
    }
}
