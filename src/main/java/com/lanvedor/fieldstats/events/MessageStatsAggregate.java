/*
 * Describes one sent message by its type, its category and whether it is in the contacts;
 * serialize offers the three fields under keys 1 to 3, with null where a field is unset.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * One sent message, counted per type and category.
 */
public final class MessageStatsAggregate extends FieldStatsEvent
{
    public Integer messageType;
    public Integer messageCategory;
    public Boolean isInContacts;
    
    public MessageStatsAggregate() {
        super(9);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.messageType);
        recorder.record(2, this.messageCategory);
        recorder.record(3, this.isInContacts);
    }
}
