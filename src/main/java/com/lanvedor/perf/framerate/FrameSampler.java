/*
 * Base for frame samplers; start() clears the last frame time so the next frame only sets a
 * baseline.
 */
package com.lanvedor.perf.framerate;

public abstract class FrameSampler {
    public FrameRateTracker.JankCounter listener;
    long lastFrameTimeMs = -1;

    public void start() {
        lastFrameTimeMs = -1;
    }

    public void stop() {
    }

}
