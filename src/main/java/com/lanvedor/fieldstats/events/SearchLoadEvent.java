/*
 * Holds only the provider type, which serialize offers under key 1; SearchRequestEvent and
 * SearchShownEvent have the same shape.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * GIF search results loaded.
 */
public final class SearchLoadEvent extends FieldStatsEvent
{
    public Integer providerType;
    
    public SearchLoadEvent() {
        super(14);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.providerType);
    }
}
