/*
 * Holds one chat's counts in nullable public fields that the caller fills in; serialize then hands
 * each field to the recorder under its own key, 1 to 6 in declaration order.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * Message counts of one chat over a reporting period.
 */
public final class ChatCountsEvent extends FieldStatsEvent
{
    public Long startTimeSeconds;
    public Long sentCount;
    public Long receivedCount;
    public Boolean hasAlternateJid;
    public Boolean hasGroup;
    public Integer chatType;
    
    /**
     * The number given to the base class differs from the number every other event class in this
     * package gives.
     */
    public ChatCountsEvent() {
        super(1);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.startTimeSeconds);
        recorder.record(2, this.sentCount);
        recorder.record(3, this.receivedCount);
        recorder.record(4, this.hasAlternateJid);
        recorder.record(5, this.hasGroup);
        recorder.record(6, this.chatType);
    }
}
