/*
 * Serializable holder of one live-location point, keyed by a raw jid string.
 */
package com.NorviLin.protocol;

import com.NorviLin.jid.Jid;

import java.io.Serializable;

/** One live-location point of a participant (jid is the raw jid); timestamp 0 means none yet. */
public final class LocatedMessage implements Serializable {
    public final String jid;
    public long timestamp;
    public double latitude;
    public double longitude;
    public float speed;
    public int accuracy;
    public int bearing;

    public LocatedMessage(Jid jid) {
        // Keeps only the raw string, so serialization needs no Jid.
        this.jid = jid.raw;
    }
}
