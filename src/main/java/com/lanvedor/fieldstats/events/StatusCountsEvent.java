/*
 * Holds four Long counts (contactCount, unviewedContactCount, totalCount and unviewedCount), which
 * serialize offers under keys 1 to 4 in that order. Nothing here checks that the unviewed counts
 * stay within the totals.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * Status counts of the status tab.
 */
public final class StatusCountsEvent extends FieldStatsEvent
{
    public Long contactCount;
    public Long unviewedContactCount;
    public Long totalCount;
    public Long unviewedCount;
    
    public StatusCountsEvent() {
        super(19);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.contactCount);
        recorder.record(2, this.unviewedContactCount);
        recorder.record(3, this.totalCount);
        recorder.record(4, this.unviewedCount);
    }
}
