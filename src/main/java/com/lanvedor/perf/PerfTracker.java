/*
 * One shared instance; the logged time is uptimeMillis minus AppStartTime.startTime, so both
 * values must be on the same clock.
 */
package com.lanvedor.perf;

import android.os.SystemClock;

import com.NorviLin.AppStartTime;
import com.lanvedor.util.Log;

/**
 * Times the start: from the process start (AppStartTime) until the first screen after the
 * launcher is paused or the app goes to the background. foreground tells which of the two it was.
 */
public final class PerfTracker {
    public static final PerfTracker shared = new PerfTracker();
    /**
     * Volatile, so a value written on any thread is seen by pause.
     */
    public volatile boolean foreground;
    /**
     * Guarded by the synchronized pause; once set it stays set for the life of the process, so
     * later calls return at once.
     */
    private boolean stopped;

    private PerfTracker() {
    }

    /** Ends the start timing; only the first call counts. */
    public synchronized void pause() {
        if (stopped) {
            return;
        }
        stopped = true;
        Log.i("perf/start " + (SystemClock.uptimeMillis() - AppStartTime.startTime) + "ms foreground=" + foreground);
    }
}
