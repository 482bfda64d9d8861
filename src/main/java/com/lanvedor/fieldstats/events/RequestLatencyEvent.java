/*
 * Holds a request's type, result, latency and a Long detail, which serialize offers under keys 1
 * to 4. The constructor hands 24 to the base class, not the next number after NativeCrashEvent's
 * 11.
 */
package com.lanvedor.fieldstats.events;

import com.lanvedor.fieldstats.EventRecorder;
import com.lanvedor.fieldstats.FieldStatsEvent;

/**
 * How long one request took until it succeeded or failed.
 */
public final class RequestLatencyEvent extends FieldStatsEvent
{
    public Integer requestType;
    public Integer result;
    public Long latency;
    public Long detail;
    
    public RequestLatencyEvent() {
        super(24);
    }
    
    @Override
    public final void serialize(final EventRecorder recorder) {
        recorder.record(1, this.requestType);
        recorder.record(2, this.result);
        recorder.record(3, this.latency);
        recorder.record(4, this.detail);
    }
}
