/*
 * Holds a process start timestamp in a public static field that other code writes and reads
 * directly.
 */
package com.NorviLin;

/** SystemClock.uptimeMillis() when the app process started (set first thing in App.onCreate). */
public final class AppStartTime {
    public static long startTime;

    private AppStartTime() {
    }
}
