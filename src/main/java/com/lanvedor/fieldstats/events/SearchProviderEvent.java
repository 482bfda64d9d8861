/*
 * Holds the provider's name as a String under key 1 and an Integer event type under key 2;
 * serialize offers both even when they are null.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * A GIF provider request, served from cache or not.
 */
public final class SearchProviderEvent extends FieldStatsEvent
{
    public String providerName;
    public Integer eventType;
    
    public SearchProviderEvent() {
        super(15);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.providerName);
        recorder.record(2, this.eventType);
    }
}
