/*
 * A StatusAd for the message action type that adds a prefill string to the common fields and
 * carries it through Parcel round trips.
 */
package com.NorviLin.ads;

import android.os.Parcel;
import android.os.Parcelable;

public final class MessageAd extends StatusAd {
    public final String prefill;


    /**
     * Reads the common fields through super first and then prefill, matching the order in which
     * writeToParcel writes them; changing one side alone breaks reading.
     */
    protected MessageAd(Parcel in) {
        super(in);
        prefill = in.readString();
    }

    public MessageAd(String trackingToken, int type, long expirationServerTimeMillis, String ctaText, String caption, AdActor actor, StatusAdMedia statusAdMedia, String prefill) {
        // Passes 2 as the first super argument, where ProfileAd passes 1, so the base class
        // receives a distinct code per subclass.
        super(2, trackingToken, type, expirationServerTimeMillis, ctaText, caption, actor, statusAdMedia);
        this.prefill = prefill;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(prefill);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MessageAd> CREATOR = new Parcelable.Creator<MessageAd>() {
        @Override
        public final MessageAd createFromParcel(Parcel in) {
            return new MessageAd(in);
        }

        @Override
        public final MessageAd[] newArray(int size) {
            return new MessageAd[size];
        }
    };
}
