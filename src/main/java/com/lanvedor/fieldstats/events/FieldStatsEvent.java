/*
 * Shares its simple name with its base class, which is why the extends clause names
 * com.lanvedor.fieldstats.FieldStatsEvent in full; serialize offers action, jid and linkType under
 * keys 1 to 3.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;

/**
 * An action on a business profile.
 */
public final class FieldStatsEvent extends com.lanvedor.fieldstats.FieldStatsEvent
{
    public Integer action;
    public String jid;
    public Integer linkType;
    
    public FieldStatsEvent() {
        super(2);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.action);
        recorder.record(2, this.jid);
        recorder.record(3, this.linkType);
    }
}
