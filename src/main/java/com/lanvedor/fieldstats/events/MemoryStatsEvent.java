/*
 * Holds four Double readings (totalPss, totalPrivateDirty, totalSharedDirty and durationSeconds),
 * which serialize offers under keys 1 to 4 in declaration order.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * Process memory when the app goes to the background.
 */
public final class MemoryStatsEvent extends FieldStatsEvent
{
    public Double totalPss;
    public Double totalPrivateDirty;
    public Double totalSharedDirty;
    public Double durationSeconds;
    
    public MemoryStatsEvent() {
        super(6);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.totalPss);
        recorder.record(2, this.totalPrivateDirty);
        recorder.record(3, this.totalSharedDirty);
        recorder.record(4, this.durationSeconds);
    }
}
