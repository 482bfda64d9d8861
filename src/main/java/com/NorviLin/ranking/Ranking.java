/*
 * An immutable value holding one contact's decayed sums for one event as of lastUpdate. AdRanker
 * builds one after each signal and stores it at index event in the cached per-contact array.
 */
package com.NorviLin.ranking;

import com.NorviLin.jid.Jid;

/** A contact's sums of one ranking event (signal kind), decayed over 1, 7, 28 and 84 days as of lastUpdate. */
public final class Ranking {
    public final Jid jid;
    public final int event;
    public final long lastUpdate;
    public final double decay1;
    public final double decay7;
    public final double decay28;
    public final double decay84;

    public Ranking(Jid jid, int event, long lastUpdate, double decay1, double decay7, double decay28, double decay84) {
        this.jid = jid;
        this.event = event;
        this.lastUpdate = lastUpdate;
        this.decay1 = decay1;
        this.decay7 = decay7;
        this.decay28 = decay28;
        this.decay84 = decay84;
    }
}
