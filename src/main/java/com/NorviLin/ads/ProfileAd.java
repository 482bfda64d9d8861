/*
 * A StatusAd for the profile action type with no extra fields, so it parcels entirely through the
 * base class and supplies only its own Creator.
 */
package com.NorviLin.ads;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProfileAd extends StatusAd {
    /**
     * Reads exactly what the inherited writeToParcel wrote, since this class adds no data.
     */
    protected ProfileAd(Parcel in) {
        super(in);
    }

    public ProfileAd(String trackingToken, int type, long expirationServerTimeMillis, String ctaText, String caption, AdActor actor, StatusAdMedia statusAdMedia) {
        // Passes 1 as the first super argument, where MessageAd passes 2.
        super(1, trackingToken, type, expirationServerTimeMillis, ctaText, caption, actor, statusAdMedia);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ProfileAd> CREATOR = new Parcelable.Creator<ProfileAd>() {
        @Override
        public final ProfileAd createFromParcel(Parcel in) {
            return new ProfileAd(in);
        }

        @Override
        public final ProfileAd[] newArray(int size) {
            return new ProfileAd[size];
        }
    };
}
