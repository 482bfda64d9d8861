/*
 * An immutable value holding one (type, event) pair's decayed sums over 1, 7, 28 and 84 days as of
 * lastUpdate. RankingCache keys these by the pair.
 */
package com.NorviLin.ranking;

/** The decayed sums of one event over a type of contacts, that rankings are divided by. */
public final class Normalization {
    public final int type;
    public final int event;
    public final long lastUpdate;
    public final double decay1;
    public final double decay7;
    public final double decay28;
    public final double decay84;

    public Normalization(int type, int event, long lastUpdate, double decay1, double decay7, double decay28, double decay84) {
        this.type = type;
        this.event = event;
        this.lastUpdate = lastUpdate;
        this.decay1 = decay1;
        this.decay7 = decay7;
        this.decay28 = decay28;
        this.decay84 = decay84;
    }
}
