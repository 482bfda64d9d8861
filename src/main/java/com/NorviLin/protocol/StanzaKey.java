/*
 * An immutable key of four strings that can be written to and read back from a Parcel.
 * writeToParcel and the CREATOR must agree on field order; from is never written and is rebuilt
 * from remoteJid on read.
 */
package com.NorviLin.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifies one received stanza for its ack or receipt: its id, the sender (remoteJid and from
 * are one value), the group participant and the stanza type.
 */
public final class StanzaKey implements Parcelable {
    public static final Parcelable.Creator<StanzaKey> CREATOR = new Parcelable.Creator<StanzaKey>() {
        @Override
        public StanzaKey createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes (remoteJid, id, participant, type), which is
            // also the constructor's parameter order; reordering either side swaps fields.
            return new StanzaKey(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public StanzaKey[] newArray(int size) {
            return new StanzaKey[size];
        }
    };

    public final String remoteJid;
    public final String from;
    public final String id;
    public final String participant;
    public final String type;

    public StanzaKey(String remoteJid, String id, String participant, String type) {
        this.remoteJid = this.from = remoteJid;
        this.id = id;
        this.participant = participant;
        this.type = type;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remoteJid);
        dest.writeString(id);
        dest.writeString(participant);
        dest.writeString(type);
    }

    @Override
    public String toString() {
        return "StanzaKey[id=" + id + ", from=" + remoteJid + ", participant=" + participant + ", type=" + type + "]";
    }
}
