/*
 * Holds a single Boolean, cached, which serialize offers under key 1; if it is left unset, null is
 * passed rather than false.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * A status received from a sender not in the contacts.
 */
public final class StatusFromUnknownEvent extends FieldStatsEvent
{
    public Boolean cached;
    
    public StatusFromUnknownEvent() {
        super(20);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.cached);
    }
}
