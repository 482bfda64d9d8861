/*
 * Holds one fetch's provider type, duration in milliseconds, language and locale name, which
 * serialize offers under keys 1 to 4. As a result, language and localeName sit one key later here
 * than in SearchEmptyEvent.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * One GIF search fetch.
 */
public final class SearchFetchEvent extends FieldStatsEvent
{
    public Integer providerType;
    public Long durationMs;
    public String language;
    public String localeName;
    
    public SearchFetchEvent() {
        super(13);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.providerType);
        recorder.record(2, this.durationMs);
        recorder.record(3, this.language);
        recorder.record(4, this.localeName);
    }
}
