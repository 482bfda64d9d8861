/*
 * Holds a Long session id and an Integer view result, which serialize offers under keys 1 and 2;
 * StatusActionEvent and TabOpenEvent also put their sessionId first.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * The result of viewing a status.
 */
public final class StatusViewEvent extends FieldStatsEvent
{
    public Long sessionId;
    public Integer viewResult;
    
    public StatusViewEvent() {
        super(22);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.sessionId);
        recorder.record(2, this.viewResult);
    }
}
