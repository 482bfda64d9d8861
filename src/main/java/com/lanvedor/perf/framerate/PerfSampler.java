/*
 * Holds shared state for performance sampling: the stats logger, a Histogram sink, a Random
 * source, an on/off flag and an optional session id, plus a volatile static field holding one
 * shared instance.
 */
package com.lanvedor.perf.framerate;

import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.perf.Histogram;

import java.util.Random;

public class PerfSampler {


    public Integer sessionId;

    public final FieldStatsLogger fieldStats;

    public Histogram sink;
    public final Random random = new Random();
    public boolean enabled = false;
    public static volatile PerfSampler instance;

    public PerfSampler(FieldStatsLogger fieldStats) {
        this.fieldStats = fieldStats;
    }
}
