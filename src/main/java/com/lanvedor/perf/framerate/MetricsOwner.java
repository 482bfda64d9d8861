/*
 * Gives a FrameRateTracker a reference back to the PerfMetrics that created it.
 */
package com.lanvedor.perf.framerate;

public final class MetricsOwner {
    public final PerfMetrics metrics;

    MetricsOwner(PerfMetrics metrics) {
        this.metrics = metrics;
    }
}
