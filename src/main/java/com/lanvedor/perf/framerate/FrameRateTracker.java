/*
 * Turns raw frame gaps into dropped-frame counts, a jank score and accumulated jank time. The
 * constructor makes a JankCounter the sampler's listener, so every delta the sampler reports
 * reaches onFrameDelta. While enabled is true, onFrameDelta converts each delta into whole frame
 * intervals at the display refresh rate and adds the result to totals and jankTimeMs.
 */
package com.lanvedor.perf.framerate;

import android.content.Context;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

public final class FrameRateTracker{
    private final Context context;
    public final FrameSampler sampler;
    public final FrameTotals totals;
    public int jankTimeMs;
    public final MetricsOwner owner;
    public boolean enabled;
    private Float cachedRefreshRate = null;

    /**
     * Reads the default display's refresh rate once and caches it; a missing WindowManager caches
     * 0, which onFrameDelta then replaces with 60.
     */
    public float getRefreshRate2() {
        if (this.cachedRefreshRate == null) {
            WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                this.cachedRefreshRate = 0.0f;
            } else {
                this.cachedRefreshRate = windowManager.getDefaultDisplay().getRefreshRate();
            }
        }

        return this.cachedRefreshRate;
    }

    final class JankCounter {

        public JankCounter() {
        }

        public final void onFrameDelta(int frameDeltaMs) {
            if (!FrameRateTracker.this.enabled) {
                return;
            }
            // Deltas below 1 ms are raised to 1, which rounds to zero frames and so adds no
            // dropped frames.
            int delta = Math.max(1, frameDeltaMs);
            float expectedFps = FrameRateTracker.this.getRefreshRate2();
            if (expectedFps <= 0) {
                expectedFps = 60;
            } else {
                if (expectedFps < 30) {
                    expectedFps = 30;
                } else if (expectedFps > 80) {
                    expectedFps = 80;
                }
            }
            // expected duration of one frame in ms at the clamped refresh rate
            short frameIntervalMs = (short) ((int) Math.ceil(TimeUnit.SECONDS.toMillis((long) 1) / expectedFps));
            // Worked example at 60 Hz: the interval is ceil(1000/60) = 17 ms, so a 70 ms delta
            // gives round(70/17) = 4 frames and 3 skipped, hence 3 dropped. That is no jank score,
            // since a score needs at least 4, and jankTimeMs grows by (3+1)*17 = 68.
            int frameCount = Math.round((float) delta / (float) frameIntervalMs);
            int skippedFrames = Math.max(frameCount - 1, 0);
            // Caps the dropped frames counted for one gap at 15, so a long stall adds at most 15.
            int droppedFrames = Math.min(skippedFrames, 15);
            FrameRateTracker.this.totals.droppedFrames += droppedFrames;
            double jankScore = 0.0D;
            if (droppedFrames >= 4) {
                // The score is droppedFrames/4 rounded to two decimals: 6 dropped gives
                // round(600/4)/100 = 1.5.
                jankScore = (double) Math.round((double) ((float) droppedFrames * 100.0F / (float) 4)) / 100.0D;
            }

            FrameRateTracker.FrameTotals frameTotals = FrameRateTracker.this.totals;
            frameTotals.jankScore = (float) (frameTotals.jankScore + jankScore);
            FrameRateTracker.this.jankTimeMs += (droppedFrames + 1) * frameIntervalMs;
        }
    }

    FrameRateTracker(Context context, MetricsOwner owner, FrameSampler sampler) {
        this.totals = new FrameTotals();
        this.enabled = false;
        this.context = context;
        this.owner = owner;
        this.sampler = sampler;
        this.sampler.listener = new JankCounter();
    }

    public static final class FrameTotals {
        public int droppedFrames;
        public float jankScore;
    }

}
