/*
 * Singleton that keeps the offset between server and device time, set by setServerTime, and
 * applies it both ways: now adds it to the device clock, and toLocal subtracts it from server
 * timestamps.
 */
package com.NorviLin.core;

import com.lanvedor.util.Log;

/**
 * The device clock corrected by the skew between server and device time. Server timestamps are
 * turned back into device time with toLocal. now, currentTimeMillis, currentTime and
 * getCurrentTime are one method, as are toLocal, toLocalTime and adjustTime.
 */
public final class Clock {
    private static volatile Clock instance;

    /** Server time minus device time in ms; 0 until the server has reported its time. */
    private volatile long skewMs;
    /** The server time last reported, in ms; 0 until then. */
    public volatile long timestampMs;

    public static Clock getInstance() {
        if (instance == null) {
            synchronized (Clock.class) {
                if (instance == null) {
                    instance = new Clock();
                }
            }
        }
        return instance;
    }

    /** Records the server's current time; 0 or less means unknown and leaves the skew alone. */
    public void setServerTime(long serverTimeMs) {
        if (serverTimeMs <= 0) {
            return;
        }
        // Not advanced afterwards: it is the last reported value, not the current server time.
        timestampMs = serverTimeMs;
        // For example, server time 10000 and device time 9000 give a skew of 1000; now then reads
        // device time plus 1000, and toLocal(10500) gives 9500.
        skewMs = serverTimeMs - System.currentTimeMillis();
        Log.i("clock/server-time skew=" + skewMs);
    }

    public long now() {
        return System.currentTimeMillis() + skewMs;
    }

    public long currentTimeMillis() {
        return now();
    }

    public long currentTime() {
        return now();
    }

    public long getCurrentTime() {
        return now();
    }

    /** A server timestamp as device time. */
    public long toLocal(long serverTime) {
        return serverTime - skewMs;
    }

    public long toLocalTime(long serverTime) {
        return toLocal(serverTime);
    }

    public long adjustTime(long serverTime) {
        return toLocal(serverTime);
    }
}
