/*
 * Represents a funding method and rebuilds the right subclass from a Parcel. writeToParcel puts
 * the type, credential id and country data first. CREATOR reads the type and, for TYPE_BALANCE,
 * also reads the balance that BalancePaymentMethod appends after those fields.
 */
package com.NorviLin.data.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A funding method of the own payment account: a bank account (type 1), a card (2) or a balance
 * account (3, {@link BalancePaymentMethod}), named by its credential id.
 */
public class PaymentMethod implements Parcelable {
    public static final int TYPE_BALANCE = 3;

    public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            // The type is written first so the creator can choose the class before reading the
            // rest.
            int type = in.readInt();
            String credentialId = in.readString();
            PaymentMetadata countryData = in.readParcelable(PaymentMetadata.class.getClassLoader());
            if (type == TYPE_BALANCE) {
                return new BalancePaymentMethod(credentialId, countryData, PaymentTransaction.readAmount(in));
            }
            // Any other type, known or not, becomes a plain PaymentMethod with no balance.
            return new PaymentMethod(type, credentialId, countryData);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    private final int type;
    private final String credentialId;
    private final PaymentMetadata countryData;

    public PaymentMethod(int type, String credentialId, PaymentMetadata countryData) {
        this.type = type;
        this.credentialId = credentialId;
        this.countryData = countryData;
    }

    public final int getType() {
        return type;
    }

    public final String getCredentialId() {
        return credentialId;
    }

    public final PaymentMetadata getCountryData() {
        return countryData;
    }

    @Override
    public String toString() {
        return "PaymentMethod{type=" + type + " credentialId=" + credentialId + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeString(credentialId);
        // Null country data is written as a null parcelable and read back as null; methods read
        // from the methods table have none.
        out.writeParcelable(countryData, flags);
    }
}
