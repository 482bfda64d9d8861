/*
 * Holds two concurrent maps: arrays of Ranking per jid, indexed by event, and Normalization
 * records keyed by a (type, event) Pair. Arrays are stored as given, so AdRanker updates their
 * slots in place.
 */
package com.NorviLin.ranking;

import android.util.Pair;

import com.NorviLin.jid.Jid;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** StatusRankingStore's rows read so far: each contact's rankings by event, and the normalizations by (type, event). */
public final class RankingCache {
    private final Map<Jid, Ranking[]> rankings = new ConcurrentHashMap<>();
    public final Map<Pair<Integer, Integer>, Normalization> normalizations = new ConcurrentHashMap<>();

    Ranking[] getRankings(Jid jid) {
        return rankings.get(jid);
    }

    void putRankings(Jid jid, Ranking[] values) {
        rankings.put(jid, values);
    }

    void clearRankings() {
        rankings.clear();
    }

    void putNormalization(Normalization normalization) {
        // A later normalization for the same type and event replaces the earlier one.
        normalizations.put(new Pair<>(normalization.type, normalization.event), normalization);
    }
}
