package com.facebook.maps.tiles.overlay.stats;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for the vendor maps SDK's profiler (not rebuilt): plain counters of the renderer's work. */
public final class Profiler {
    public static final class Counter {
        private final AtomicLong value = new AtomicLong();

        public void increment() {
            value.incrementAndGet();
        }

        public void add(long amount) {
            value.addAndGet(amount);
        }

        public long get() {
            return value.get();
        }
    }

    public static final Counter bitmapReuseFailures = new Counter();
    public static final Counter readErrors = new Counter();
    public static final Counter fetchErrors = new Counter();
    public static final Counter fetchedBytes = new Counter();
    public static final Counter fetchTime = new Counter();
    public static final Counter drawTime = new Counter();
    public static final Counter infoDrawTime = new Counter();
    public static final Counter hitTestTime = new Counter();

    public static long now() {
        return SystemClock.elapsedRealtime();
    }
}
