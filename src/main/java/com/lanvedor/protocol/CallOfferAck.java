/*
 * An immutable value with the stanza id, call id and relay data from a call offer ack, passed
 * between components as a Parcelable. writeToParcel and CREATOR must keep the same order: id,
 * callId, then relayData. Swapping the two string reads would silently put each value in the
 * other's field.
 */
package com.lanvedor.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.NorviLin.protocol.RelayData;

/** The server's ack of a call offer sent: the offer's stanza id, its call and the relays to use. */
public final class CallOfferAck implements Parcelable {
    public static final Parcelable.Creator<CallOfferAck> CREATOR = new Parcelable.Creator<CallOfferAck>() {
        @Override
        public CallOfferAck createFromParcel(Parcel in) {
            // RelayData's class loader is passed so that readParcelable can find that class when
            // it unparcels the relay data.
            return new CallOfferAck(in.readString(), in.readString(), in.readParcelable(RelayData.class.getClassLoader()));
        }

        @Override
        public CallOfferAck[] newArray(int size) {
            return new CallOfferAck[size];
        }
    };

    public final String id;
    public final String callId;
    public final RelayData relayData;

    public CallOfferAck(String id, String callId, RelayData relayData) {
        this.id = id;
        this.callId = callId;
        this.relayData = relayData;
    }

    @Override
    public String toString() {
        return "id=" + id + " callId=" + callId + " " + relayData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(callId);
        out.writeParcelable(relayData, flags);
    }
}
