/*
 * Holds the provider type, language and locale name of a search that found nothing; serialize
 * offers them under keys 1 to 3 in declaration order.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * A GIF search that found nothing.
 */
public final class SearchEmptyEvent extends FieldStatsEvent
{
    public Integer providerType;
    public String language;
    public String localeName;
    
    public SearchEmptyEvent() {
        super(12);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.providerType);
        recorder.record(2, this.language);
        recorder.record(3, this.localeName);
    }
}
