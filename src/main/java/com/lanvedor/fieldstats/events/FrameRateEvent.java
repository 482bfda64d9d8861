/*
 * Carries one period's frame measurements in eleven nullable public fields. serialize passes each
 * field to the recorder under keys 1 to 11 in declaration order: the two per-minute rates as
 * Double and the rest as Long or Boolean.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * Frame drops and jank of one measured period.
 */
public final class FrameRateEvent extends FieldStatsEvent
{
    public Double droppedFramesPerMinute;
    public Double jankScorePerMinute;
    public Long durationMs;
    public Long refreshRate;
    public Boolean enabled;
    public Long frameCountOver;
    public Long shortJankTimeMs;
    public Long longJankTimeMs;
    public Long frozenTimeMs;
    public Long jankFrames;
    public Long totalJankFrames;
    
    public FrameRateEvent() {
        super(3);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.droppedFramesPerMinute);
        recorder.record(2, this.jankScorePerMinute);
        recorder.record(3, this.durationMs);
        recorder.record(4, this.refreshRate);
        recorder.record(5, this.enabled);
        recorder.record(6, this.frameCountOver);
        recorder.record(7, this.shortJankTimeMs);
        recorder.record(8, this.longJankTimeMs);
        recorder.record(9, this.frozenTimeMs);
        recorder.record(10, this.jankFrames);
        recorder.record(11, this.totalJankFrames);
    }
}
