/*
 * Pairs a name with a value and carries the pair through a Parcel as two strings, name first.
 */
package com.NorviLin.data.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One name and value of a country-specific payment operation's result.
 */
public final class PaymentAttr implements Parcelable {
    public static final Parcelable.Creator<PaymentAttr> CREATOR = new Parcelable.Creator<PaymentAttr>() {
        @Override
        public PaymentAttr createFromParcel(Parcel in) {
            // Reads the name and then the value, the order writeToParcel writes them; swapping
            // either side would swap the two fields.
            return new PaymentAttr(in.readString(), in.readString());
        }

        @Override
        public PaymentAttr[] newArray(int size) {
            return new PaymentAttr[size];
        }
    };

    public final String name;
    public final String value;

    public PaymentAttr(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        // Formats the pair as name=value; a null part shows as the text null.
        return name + "=" + value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(value);
    }
}
