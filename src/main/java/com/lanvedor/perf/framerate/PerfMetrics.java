/*
 * Collects frame-rate statistics and uploads them as a single FrameRateEvent. The constructor
 * zeroes every counter and builds a FrameRateTracker over a ChoreographerFrameSampler, linked back
 * to this object through a MetricsOwner. report() turns the counters into per-minute rates and
 * logs the event through the FieldStatsLogger, but only when any jank frames were counted. It
 * stops the sampler afterwards in every case.
 */
package com.lanvedor.perf.framerate;

import android.annotation.TargetApi;
import android.content.Context;

import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.FrameRateEvent;

@TargetApi(16)
public final class PerfMetrics{

    public int droppedFrames;
    public float jankScore;
    public long durationMs;
    public long shortJankTimeMs;
    public long longJankTimeMs;
    public long frozenTimeMs;
    public long frameCountOver;
    public long jankFrames;
    public long totalJankFrames;

    private final FieldStatsLogger uploader;
    private final boolean enabled;
    public final FrameRateTracker frameStats;

    public PerfMetrics(FieldStatsLogger uploader, Context context, boolean enabled){
        this.droppedFrames = 0;
        this.jankScore = 0.0F;
        this.durationMs = 0;
        this.shortJankTimeMs = 0;
        this.longJankTimeMs = 0;
        this.frozenTimeMs = 0;
        this.frameCountOver = 0;
        this.jankFrames = 0;
        this.totalJankFrames = 0;

        this.uploader = uploader;
        MetricsOwner owner = new MetricsOwner(this);
        frameStats = new FrameRateTracker(context, owner, new ChoreographerFrameSampler());
        this.enabled = enabled;
    }

    public final void report(){
        if(this.totalJankFrames + this.jankFrames != 0){
            FrameRateEvent info = new FrameRateEvent();
            // Rates are scaled to one minute: 12 dropped frames over 30000 ms give 60000*12/30000
            // = 24 per minute. A zero duration yields 0 instead of a division by zero.
            info.droppedFramesPerMinute = this.durationMs == 0 ? 0.0D : 60000.0D * (double)this.droppedFrames / (double)this.durationMs;
            info.jankScorePerMinute = this.durationMs == 0 ? 0.0D : 60000.0D * (double)this.jankScore / (double)this.durationMs;
            info.durationMs = this.durationMs;
            // The cast truncates the refresh rate to a whole number, so 59.94 Hz is reported as
            // 59.
            info.refreshRate = (long)this.frameStats.getRefreshRate2();
            info.enabled = this.enabled;
            info.frameCountOver = this.frameCountOver;
            info.shortJankTimeMs = this.shortJankTimeMs;
            info.longJankTimeMs = this.longJankTimeMs;
            info.frozenTimeMs = this.frozenTimeMs;
            info.jankFrames = this.jankFrames;
            info.totalJankFrames = this.totalJankFrames;
            this.uploader.logEvent(info);
        }
        this.frameStats.sampler.stop();
    }
}
