/*
 * Holds only the provider type of the shown view, which serialize offers under key 1, or null if
 * the field was never set.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * GIF search view shown.
 */
public final class SearchShownEvent extends FieldStatsEvent
{
    public Integer providerType;
    
    public SearchShownEvent() {
        super(17);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.providerType);
    }
}
