/*
 * Describes one message's delivery: status, latency, type and category, five Boolean flags and a
 * duplicate count. serialize offers all ten fields under keys 1 to 10 in declaration order.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * Delivery status of one message.
 */
public final class MessageStatsEvent extends FieldStatsEvent
{
    public Integer status;
    public Long latency;
    public Integer messageType;
    public Integer messageCategory;
    public Boolean sampled;
    public Boolean isInContacts;
    public Boolean isCaptionEmpty;
    public Boolean isPremade;
    public Boolean hasData;
    public Long duplicateCount;
    
    public MessageStatsEvent() {
        super(10);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.status);
        recorder.record(2, this.latency);
        recorder.record(3, this.messageType);
        recorder.record(4, this.messageCategory);
        recorder.record(5, this.sampled);
        recorder.record(6, this.isInContacts);
        recorder.record(7, this.isCaptionEmpty);
        recorder.record(8, this.isPremade);
        recorder.record(9, this.hasData);
        recorder.record(10, this.duplicateCount);
    }
}
