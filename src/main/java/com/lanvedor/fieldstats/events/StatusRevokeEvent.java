/*
 * Holds a single Boolean, unknownContact, which serialize offers under key 1; null is passed when
 * the field was never set.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * A revoked status.
 */
public final class StatusRevokeEvent extends FieldStatsEvent
{
    public Boolean unknownContact;
    
    public StatusRevokeEvent() {
        super(21);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.unknownContact);
    }
}
