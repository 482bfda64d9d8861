/*
 * Builds a single log line from the sequence number, the time and the event's toString. run has no
 * other effect, so running it again just logs again.
 */
package com.NorviLin.jobqueue.job;

import com.NorviLin.ads.AdEvent;
import com.lanvedor.util.Log;

/**
 * Hands one ad analytics event, with its channel sequence number and time, to the ad event
 * service. That service is not rebuilt, so the event is only written to the log.
 */
public final class StatusAdLoggingJob implements Runnable {
    private final AdEvent event;
    private final int sequence;
    private final long timestamp;

    public StatusAdLoggingJob(AdEvent event, int sequence, long timestamp) {
        this.event = event;
        this.sequence = sequence;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        Log.i("statusadloggingjob/event seq=" + sequence + " t=" + timestamp + " " + event);
    }
}
