/*
 * Holds the session id and entry point of one opening, which serialize offers under keys 1 and 2;
 * like the other status events, it puts the Long sessionId under key 1.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * The status tab opened.
 */
public final class TabOpenEvent extends FieldStatsEvent
{
    public Long sessionId;
    public Integer entryPoint;
    
    public TabOpenEvent() {
        super(23);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.sessionId);
        recorder.record(2, this.entryPoint);
    }
}
