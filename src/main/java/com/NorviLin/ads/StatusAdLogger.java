/*
 * Turns status ad events into background logging jobs. Each log method fills an AdEvent builder
 * with a numeric event code and the ad's tracking token, then passes the event to logNow for
 * real-time delivery or logBatched for batched delivery. Both paths drop the event when the gate
 * is off, stamp it with the clock time, take the next number from a counter persisted in the ad
 * preferences and queue a StatusAdLoggingJob. Real-time and batched events keep separate counters.
 */
package com.NorviLin.ads;

import com.NorviLin.JobQueue;
import com.NorviLin.core.Clock;
import com.NorviLin.jobqueue.job.StatusAdLoggingJob;
import com.lanvedor.util.Log;

public class StatusAdLogger {
    private final Clock clock;
    private final JobQueue jobQueue;
    private final StatusAdGate gate;
    public final AdPreferences prefs;
    public final android.support.v4.util.SimpleArrayMap<String, Integer> sequences;

    private static volatile StatusAdLogger instance;

    private StatusAdLogger(Clock clock, JobQueue jobQueue, AdPreferences prefs, StatusAdGate gate) {
        this.sequences = new android.support.v4.util.SimpleArrayMap<>();
        this.clock = clock;
        this.jobQueue = jobQueue;
        this.prefs = prefs;
        this.gate = gate;
    }

    public static StatusAdLogger getInstance() {
        if(instance == null) {
            synchronized (StatusAdLogger.class) {
                if(instance == null) {
                    instance = new StatusAdLogger(Clock.getInstance(), JobQueue.getInstance(), AdPreferences.getInstance(), StatusAdGate.getInstance());
                }
            }
        }
        return instance;
    }

    public final void logSeen(StatusAd ad) {
        // Event code 6 carries the media id, so ad.media must be non-null or this throws
        // NullPointerException.
        AdEvent.AdEventBuilder builder = new AdEvent.AdEventBuilder(6);
        builder.trackingToken = ad.trackingToken;
        builder.mediaId = ad.media.id;
        logNow(builder.build());
    }

    public final void logAction(StatusAd ad, int actionType) {
        // Event code 8 records the caller's action type and no media id.
        AdEvent.AdEventBuilder builder = new AdEvent.AdEventBuilder(8);
        builder.trackingToken = ad.trackingToken;
        builder.actionType = actionType;
        logNow(builder.build());
    }

    public final void logViewTime(StatusAd ad, int seconds, int slots) {
        // Event code 16 stores the seconds viewed as view time and the slot count as view count.
        AdEvent.AdEventBuilder builder = new AdEvent.AdEventBuilder(16);
        builder.trackingToken = ad.trackingToken;
        builder.viewTime = seconds;
        builder.viewCount = slots;
        logNow(builder.build());
    }

    public final void logNow(AdEvent event) {
        // When the gate is off, the event is discarded and no sequence number is used.
        if(!gate.isEnabled()) {
            return;
        }
        Log.i("StatusAdLogger/log-event-now eventType=" + event.trackingToken);
        long now = clock.now();
        int sequence;
        // The read-increment-write is locked on this logger so that concurrent callers get
        // distinct numbers. Example: a stored 41 yields 42, which is written back; a missing key
        // starts the count at 1.
        synchronized (this) {
            sequence = prefs.getPreferences().getInt("realtime_sequence", 0) + 1;
            prefs.getPreferences().edit().putInt("realtime_sequence", sequence).apply();
        }
        StatusAdLoggingJob job = new StatusAdLoggingJob(event, sequence, now);
        jobQueue.add(job);
    }

    public final void logBatchedAction(StatusAd ad, int batchedEventAction) {
        // Event code 14 carries the media id and the caller's batched action type, and goes to the
        // batched path.
        AdEvent.AdEventBuilder builder = new AdEvent.AdEventBuilder(14);
        builder.trackingToken = ad.trackingToken;
        builder.mediaId = ad.media.id;
        builder.batchedActionType = batchedEventAction;
        logBatched(builder.build());
    }

    /**
     * Works the same way as logNow but uses the batched_sequence counter, so batched numbers
     * advance independently of real-time ones.
     */
    public final void logBatched(AdEvent event) {

        if(!gate.isEnabled()) {
            return;
        }
        Log.i("StatusAdLogger/log-event-batched eventType=" + event.trackingToken);
        long now = clock.now();
        int sequence;
        synchronized (this) {
            sequence = prefs.getPreferences().getInt("batched_sequence", 0) + 1;
            prefs.getPreferences().edit().putInt("batched_sequence", sequence).apply();
        }
        StatusAdLoggingJob job = new StatusAdLoggingJob(event, sequence, now);
        jobQueue.add(job);
    }
}
