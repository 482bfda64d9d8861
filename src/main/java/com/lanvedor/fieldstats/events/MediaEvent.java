/*
 * Carries one upload job's type, optimistic flag, two user-visible times and the source and
 * destination file sizes. serialize offers them under keys 1 to 6 in that order and passes null
 * for any field not set.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * One media upload job.
 */
public final class MediaEvent extends FieldStatsEvent
{
    public Long type;
    public Boolean isOptimistic;
    public Long userVisibleTranscodeTime;
    public Long userVisibleJobDurationTime;
    public Long srcFileSize;
    public Long dstFileSize;
    
    public MediaEvent() {
        super(5);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.type);
        recorder.record(2, this.isOptimistic);
        recorder.record(3, this.userVisibleTranscodeTime);
        recorder.record(4, this.userVisibleJobDurationTime);
        recorder.record(5, this.srcFileSize);
        recorder.record(6, this.dstFileSize);
    }
}
