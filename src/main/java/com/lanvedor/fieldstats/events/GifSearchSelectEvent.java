/*
 * Holds the provider of one picked GIF as a nullable Integer, which serialize offers to the
 * recorder under key 1.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * A GIF picked from search results.
 */
public final class GifSearchSelectEvent extends FieldStatsEvent
{
    public Integer provider;
    
    public GifSearchSelectEvent() {
        super(4);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.provider);
    }
}
