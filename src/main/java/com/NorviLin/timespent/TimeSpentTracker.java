/*
 * Keeps its running figures in AbTestConfig's shared preferences under timespent_* keys, while the
 * current session's start and last activity live in public fields that callers can set. pause
 * turns the gap between those two fields into added total and moves the start up to the last
 * activity. shouldFlush decides from the stored period start whether a day has passed, and flush
 * logs and zeroes the counters. startSession only records the first period start.
 */
package com.NorviLin.timespent;

import com.NorviLin.AppConfig;
import com.NorviLin.core.AbTestConfig;
import com.lanvedor.util.Log;

/**
 * The time the user spends in the app. A session runs from the foreground transition to the last
 * touch or key (WindowCallbackWrapper reports them) before the background one; sessions add up in
 * "timespent_total". With the fs_time_spent server prop on, the total is logged and started over
 * once a day, and always when the clock went back.
 */
public final class TimeSpentTracker {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long FLUSH_INTERVAL_MS = 24L * 60 * 60 * 1000;
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built tracker.
     */
    private static volatile TimeSpentTracker instance;
    public final AbTestConfig preferences;
    public long lastActivityTime;
    public long sessionStart;
    /** 1 when the session started at the very time the last one was last active, else 0. */
    public long resumedAtLastActivity;

    private TimeSpentTracker(AbTestConfig preferences) {
        this.preferences = preferences;
    }

    public static TimeSpentTracker getInstance() {
        if (instance == null) {
            synchronized (TimeSpentTracker.class) {
                if (instance == null) {
                    instance = new TimeSpentTracker(AbTestConfig.getInstance());
                }
            }
        }
        return instance;
    }

    public long now() {
        // Wall-clock time, which can jump backward or forward with the device clock.
        return System.currentTimeMillis();
    }

    /** A touch or key in one of the app's windows. */
    public void onUserActivity() {
        lastActivityTime = now();
    }

    public void startSession(long now) {
        // Written only when no period start is stored yet; flush stores a new one itself, so later
        // sessions never replace it.
        if (preferences.sharedPreferences.getLong("timespent_period_start", 0L) == 0L) {
            preferences.edit().putLong("timespent_period_start", now).apply();
        }
        Log.i("timespent/session-start " + now);
    }

    /** Adds the session, up to its last user activity, to the total. */
    public void pause() {
        // Clamped at 0, so a last activity before the session start adds nothing; a start of 1000
        // and a last activity of 61000 add 60000 ms.
        long spent = Math.max(0L, lastActivityTime - sessionStart);
        preferences.edit().putLong("timespent_total", preferences.sharedPreferences.getLong("timespent_total", 0L) + spent).apply();
        // Moving the start up means a second pause with no new activity adds 0 instead of counting
        // the same span twice.
        sessionStart = lastActivityTime;
    }

    public void saveLastActive(long time) {
        preferences.edit().putLong("timespent_last_activity_time", time).apply();
    }

    public boolean shouldFlush(long now) {
        long periodStart = preferences.sharedPreferences.getLong("timespent_period_start", 0L);
        // All three must hold: the prop is on, a period exists, and a day has passed; a period
        // started at 0 flushes at 86,400,000 but not at 86,399,999.
        return AppConfig.fsTimeSpent != 0 && periodStart != 0L && now - periodStart >= FLUSH_INTERVAL_MS;
    }

    /** Logs the period's total and foreground count, and starts a new period now. */
    public void flush(boolean clockWentBack) {
        Log.i("timespent/flush total=" + preferences.sharedPreferences.getLong("timespent_total", 0L)
                + "ms foregrounds=" + preferences.sharedPreferences.getLong("timespent_foreground_count", 0L)
                + " clockWentBack=" + clockWentBack);
        // The new period starts at this call's now(), not at the moment passed to shouldFlush.
        preferences.edit().putLong("timespent_total", 0L).putLong("timespent_foreground_count", 0L)
                .putLong("timespent_period_start", now()).apply();
    }
}
