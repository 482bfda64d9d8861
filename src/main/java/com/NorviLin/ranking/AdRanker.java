/*
 * Folds ranking signals into decayed sums per contact and kind, and writes them to
 * StatusRankingStore's ranking table. Each addSignal loads the last row and decays each sum by
 * exp(-elapsed days / window). It then adds the weighted value and updates or inserts the row
 * under the store's write lock. A ranking array already in the cache is refreshed in place. The
 * single instance is created lazily with double-checked locking.
 */
package com.NorviLin.ranking;

import android.content.ContentValues;

import com.NorviLin.data.db.Database;
import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;

/**
 * The status-ranking signals of each contact, per signal kind: sums that decay over 1, 7, 28 and
 * 84 days, kept across runs as the rows of StatusRankingStore's ranking table (event = kind).
 */
public final class AdRanker {
    private static final long DAY_MS = 86400000L;
    private static final int[] DECAY_DAYS = {1, 7, 28, 84};
    private static volatile AdRanker instance;
    private final StatusRankingStore store;

    private AdRanker(StatusRankingStore store) {
        this.store = store;
    }

    public static AdRanker getInstance() {
        if (instance == null) {
            synchronized (AdRanker.class) {
                if (instance == null) {
                    instance = new AdRanker(StatusRankingStore.getInstance());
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
        // The method is synchronized, so this ranker's signals cannot interleave between the load
        // here and the write below.
        Ranking last = this.store.loadRanking(jid, kind);
        double[] sums = last == null ? new double[DECAY_DAYS.length] : new double[]{last.decay1, last.decay7, last.decay28, last.decay84};
        // Elapsed time is clamped at zero, so a timestamp older than the last update adds its
        // value without decay. For example, 3.5 days since the last update gives elapsedDays 3.5.
        double elapsedDays = last == null ? 0.0 : Math.max(0L, timestamp - last.lastUpdate) / (double) DAY_MS;
        for (int i = 0; i < sums.length; i++) {
            // Example: a decay7 of 10 after 7 days becomes 10·e^-1 ≈ 3.68, plus value·weight 1 ≈
            // 4.68. The 1-day sum drops to 10·e^-7 ≈ 0.009 before the add.
            sums[i] = sums[i] * Math.exp(-elapsedDays / DECAY_DAYS[i]) + value * weight;
        }
        Ranking ranking = new Ranking(jid, kind, timestamp, sums[0], sums[1], sums[2], sums[3]);
        ContentValues values = new ContentValues(7);
        values.put("jid_row_id", this.store.jidRowIds.getRowId(jid));
        values.put("event", kind);
        values.put("last_update", timestamp);
        values.put("decay1", sums[0]);
        values.put("decay7", sums[1]);
        values.put("decay28", sums[2]);
        values.put("decay84", sums[3]);
        this.store.writeLock.lock();
        try {
            Database db = this.store.dbHelper.getWritableDb();
            // Updates first and inserts only when no row matched, so each (jid_row_id, event) pair
            // keeps one row.
            if (db.update("ranking", values, "jid_row_id = ? AND event = ?", new String[]{values.getAsString("jid_row_id"), String.valueOf(kind)}) == 0) {
                db.insert("ranking", values);
            }
            // Only a contact whose rankings are already cached is refreshed. kind doubles as the
            // array index, so it must be below the cached array's length.
            Ranking[] cached = this.store.cache.getRankings(jid);
            if (cached != null) {
                cached[kind] = ranking;
            }
        } finally {
            this.store.writeLock.unlock();
        }
        Log.i("adranker/signal " + jid + " kind:" + kind + " value:" + value);
    }
}
