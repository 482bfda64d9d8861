package com.NorviLin.ranking;

import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The status-ranking signals of each contact, per signal kind: sums that decay over 1, 7, 28 and
 * 84 days, like the columns of the ranking table. Kept in memory for this run.
 */
public final class AdRanker {
    private static final long DAY_MS = 86400000L;
    private static final int[] DECAY_DAYS = {1, 7, 28, 84};
    private static volatile AdRanker instance;
    private final Map<String, double[]> decays = new HashMap<>();
    private final Map<String, Long> lastUpdate = new HashMap<>();

    public static AdRanker getInstance() {
        if (instance == null) {
            synchronized (AdRanker.class) {
                if (instance == null) {
                    instance = new AdRanker();
                }
            }
        }
        return instance;
    }

    public void addSignal(Jid jid, int kind, double value, long timestamp) {
        addSignal(jid, kind, value, timestamp, 1.0);
    }

    /** Decays the kind's sums from their last update to timestamp, then adds value times weight. */
    public synchronized void addSignal(Jid jid, int kind, double value, long timestamp, double weight) {
        String key = jid.raw + "/" + kind;
        double[] sums = this.decays.get(key);
        if (sums == null) {
            sums = new double[DECAY_DAYS.length];
            this.decays.put(key, sums);
        }
        Long last = this.lastUpdate.put(key, timestamp);
        double elapsedDays = last == null ? 0.0 : Math.max(0L, timestamp - last) / (double) DAY_MS;
        for (int i = 0; i < sums.length; i++) {
            sums[i] = sums[i] * Math.exp(-elapsedDays / DECAY_DAYS[i]) + value * weight;
        }
        Log.i("adranker/signal " + jid + " kind:" + kind + " value:" + value);
    }
}
