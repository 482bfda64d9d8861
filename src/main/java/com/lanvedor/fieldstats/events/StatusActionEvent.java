/*
 * Holds the session id, message type, position, message status and action of one status action,
 * which serialize offers under keys 1 to 5. StatusViewEvent and TabOpenEvent also put a Long
 * sessionId under key 1.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * An action on a status in the status tab.
 */
public final class StatusActionEvent extends FieldStatsEvent
{
    public Long sessionId;
    public Integer messageType;
    public Integer position;
    public Integer messageStatus;
    public Integer action;
    
    public StatusActionEvent() {
        super(18);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.sessionId);
        recorder.record(2, this.messageType);
        recorder.record(3, this.position);
        recorder.record(4, this.messageStatus);
        recorder.record(5, this.action);
    }
}
