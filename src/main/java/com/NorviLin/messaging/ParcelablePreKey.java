/*
 * Wraps a PreKey for Parcel transport. writeToParcel writes the id, public key and signature in
 * that order, and the creator reads them back in the same order into a new PreKey.
 */
package com.NorviLin.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import com.NorviLin.protocol.PreKey;

/**
 * A PreKey that can travel in a Bundle.
 */
public final class ParcelablePreKey implements Parcelable {
    public static final Parcelable.Creator<ParcelablePreKey> CREATOR = new Parcelable.Creator<ParcelablePreKey>() {
        @Override
        public ParcelablePreKey createFromParcel(Parcel in) {
            // The reads must follow the write order exactly; createByteArray returns null for an
            // array that was written as null.
            return new ParcelablePreKey(new PreKey(in.readInt(), in.createByteArray(), in.createByteArray()));
        }

        @Override
        public ParcelablePreKey[] newArray(int size) {
            return new ParcelablePreKey[size];
        }
    };

    public final PreKey preKey;

    public ParcelablePreKey(PreKey preKey) {
        this.preKey = preKey;
    }

    @Override
    public int describeContents() {
        // No file descriptors are inside, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(preKey.id);
        out.writeByteArray(preKey.publicKey);
        out.writeByteArray(preKey.signature);
    }
}
