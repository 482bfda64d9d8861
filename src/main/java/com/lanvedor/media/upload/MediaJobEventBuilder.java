/*
 * Collects timing and key-reuse data for one media job. The constructor stamps creationTime from
 * SystemClock.uptimeMillis and starts a MediaEvent; callers fill the public fields, then
 * updateDurations adds the elapsed times to the shared MediaJobId and enqueues an EventReportTask
 * that records it in the TranscodeCache. Static helpers map job codes to event codes and pull the
 * host out of a URL.
 */
package com.lanvedor.media.upload;

import android.os.SystemClock;

import com.NorviLin.MediaType;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.MediaEvent;
import com.lanvedor.media.transfer.RateLimiter;
import com.lanvedor.media.stats.MediaJobId;
import com.lanvedor.media.stats.TranscodeCache;
import com.lanvedor.perf.Histogram;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.ObjectUtils;

import java.net.URI;
import java.net.URISyntaxException;

public final class MediaJobEventBuilder {
    public static final Histogram transcodeTimeBucket = new Histogram(20, 200);
    public static final Histogram fileSizeBucket = new Histogram(1, 10);
    private final AppInfo executor;
    public final FieldStatsLogger stats;
    final TranscodeCache transcodeCache;
    public final MediaJobId mediaStats;
    public final boolean optimistic;
    public final long creationTime;
    public final MediaEvent event;
    public MediaType mediaType;
    public Integer keyReuseType;
    public boolean keyReuseEnabled;
    public Integer keyReuseResult;
    public Integer keyReuseCount;
    public boolean keyReuseAllowed;
    /**
     * -1 marks a time not yet set; updateDurations checks only userVisibleEndTime for it.
     */
    public long transcodeEndTime = -1;
    public long userVisibleEndTime = -1;
    public long transcodeStartTime = -1;
    public int retryCount = 0;
    public boolean isCached;
    public boolean isResumable;
    public boolean isCompressed;
    public boolean hasKeyReuseInfo;
    public RateLimiter transcodeStatus;


    public MediaJobEventBuilder(AppInfo executor, FieldStatsLogger stats, TranscodeCache transcodeCache, MediaJobId mediaStats, boolean optimistic) {
        this.executor = executor;
        this.stats = stats;
        this.transcodeCache = transcodeCache;
        this.mediaStats = mediaStats;
        this.optimistic = optimistic;
        this.creationTime = SystemClock.uptimeMillis();
        this.event = new MediaEvent();
        this.event.isOptimistic = false;
    }

    /**
     * Example: info present and reuse enabled with count 3 gives 3; count 0 gives 0; count 3 but
     * not allowed gives 4; missing info or disabled reuse gives 0.
     */
    public final synchronized void computeKeyReuse() {
        if (!hasKeyReuseInfo || !keyReuseEnabled) {
            keyReuseResult = 0;
        } else if (ObjectUtils.isEqual(this.keyReuseCount, 0)) {
            keyReuseResult = 0;
        } else if (!keyReuseAllowed) {
            keyReuseResult = 4;
        } else {
            keyReuseResult = keyReuseCount;
        }
    }

    /**
     * 0 means unset: it is logged and yields null; 1 to 3 pass through unchanged; any other value
     * throws AssertionError.
     */
    public static Integer toKeyReuseType(int i) {
        switch (i) {
            case 0:
                Log.e("mediajobeventbuilder/key reuse type not set");
                return null;
            case 1:
                return Integer.valueOf(1);
            case 2:
                return Integer.valueOf(2);
            case 3:
                return Integer.valueOf(3);
            default:
                throw new AssertionError("Unreachable code");
        }
    }

    /**
     * Maps 0 and 2 to 1, 1 to 6 and 3 to 5; any other value throws AssertionError.
     */
    public static int toTranscodeType(int i) {
        switch (i) {
            case 0:
            case 2:
                return 1;
            case 1:
                return 6;
            case 3:
                return 5;
            default:
                throw new AssertionError("Unreachable code");
        }
    }

    /**
     * Example: created at 1000 ms uptime, transcode ended at 1800 and user-visible end at 1500
     * adds 800 to transcodeTime and 300 to userVisibleTime, then the report task is enqueued.
     */
    public final void updateDurations() {
        this.mediaStats.transcodeTime += this.transcodeEndTime - this.creationTime;
        if (this.userVisibleEndTime != -1) {
            this.mediaStats.userVisibleTime += this.transcodeEndTime - this.userVisibleEndTime;
        }
        this.executor.enqueue(new EventReportTask(this));
    }

    /**
     * Null for null input or a string URI cannot parse; a parsed URI without a host, such as a
     * relative path, also gives null.
     */
    public static String getDomainName(String str) {
        if (str == null) {
            return null;
        }
        try {
            return new URI(str).getHost();
        } catch (URISyntaxException e) {
            Log.e("MediaJobEventBuilder/getDomainName syntax exception", e);
            return null;
        }
    }

    @Override
    public final String toString() {
        return "userVisibleTranscodeTime=" + event.userVisibleTranscodeTime + " userVisibleJobDurationTime=" + event.userVisibleJobDurationTime + " srcFileSize = " + event.srcFileSize + " dstFileSize=" + event.dstFileSize + " isOptimisticUpload=" + event.isOptimistic + " type=" + event.type;
    }
}
