/*
 * Keeps one shared map from job id to transcode time. The instance is created lazily by
 * double-checked locking on a volatile field, so every thread gets the same instance.
 */
package com.lanvedor.media.stats;

import com.lanvedor.util.Log;

import java.util.HashMap;
import java.util.Map;

/** The transcode times of the media jobs that reported them, by job id. */
public final class TranscodeCache {
    private static volatile TranscodeCache instance;
    private final Map<String, Long> transcodeTimes = new HashMap<>();

    public static TranscodeCache getInstance() {
        if (instance == null) {
            synchronized (TranscodeCache.class) {
                if (instance == null) {
                    instance = new TranscodeCache();
                }
            }
        }
        return instance;
    }

    public final synchronized void record(MediaJobId job) {
        Log.i("transcodecache/record " + job.value + " transcode=" + job.transcodeTime + " visible=" + job.userVisibleTime);
        // A second record for the same id replaces the first; userVisibleTime is only logged, not
        // stored.
        transcodeTimes.put(job.value, job.transcodeTime);
    }
}
