/*
 * Holds the server and delivery delays as Long, the media and chat types as Integer, and two
 * Boolean flags. serialize passes all six to the recorder under keys 1 to 6, with null where a
 * field is unset.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * Delays of one received message.
 */
public final class MessageLatencyEvent extends FieldStatsEvent
{
    public Long serverDelay;
    public Long deliveryDelay;
    public Integer mediaType;
    public Integer chatType;
    public Boolean isKnownKey;
    public Boolean isOffline;
    
    public MessageLatencyEvent() {
        super(7);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.serverDelay);
        recorder.record(2, this.deliveryDelay);
        recorder.record(3, this.mediaType);
        recorder.record(4, this.chatType);
        recorder.record(5, this.isKnownKey);
        recorder.record(6, this.isOffline);
    }
}
