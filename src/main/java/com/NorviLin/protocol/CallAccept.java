/*
 * An immutable call id plus the audio codec name and rate taken from a peer's accept, made
 * Parcelable with a fixed field order.
 */
package com.NorviLin.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/** The peer's accept of a call: the call and the audio codec it chose. */
public final class CallAccept implements Parcelable {
    public static final Parcelable.Creator<CallAccept> CREATOR = new Parcelable.Creator<CallAccept>() {
        @Override
        public CallAccept createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes (callId, audioEncoding, then rate); changing
            // one order without the other mixes up the fields.
            return new CallAccept(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public CallAccept[] newArray(int size) {
            return new CallAccept[size];
        }
    };

    public final String callId;
    public final String audioEncoding;
    public final int rate;

    public CallAccept(String callId, String audioEncoding, int rate) {
        this.callId = callId;
        this.audioEncoding = audioEncoding;
        this.rate = rate;
    }

    @Override
    public String toString() {
        // Used in logs, in the form callId=c1 audio=opus/16000.
        return "callId=" + callId + " audio=" + audioEncoding + "/" + rate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(callId);
        out.writeString(audioEncoding);
        out.writeInt(rate);
    }
}
