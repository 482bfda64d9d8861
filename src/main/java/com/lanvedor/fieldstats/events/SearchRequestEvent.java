/*
 * Holds only the provider type, offered under key 1; this class differs from SearchLoadEvent only
 * in the number it gives its base class.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * GIF search results requested.
 */
public final class SearchRequestEvent extends FieldStatsEvent
{
    public Integer providerType;
    
    public SearchRequestEvent() {
        super(16);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.providerType);
    }
}
