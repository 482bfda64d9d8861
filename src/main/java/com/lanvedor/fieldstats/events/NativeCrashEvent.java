/*
 * Holds the type, count and source of native crash dumps; serialize offers them under keys 1 to 3,
 * and source is the only String among them.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * Native crash dumps found at start.
 */
public final class NativeCrashEvent extends FieldStatsEvent
{
    public Integer type;
    public Long count;
    public String source;
    
    public NativeCrashEvent() {
        super(11);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.type);
        recorder.record(2, this.count);
        recorder.record(3, this.source);
    }
}
