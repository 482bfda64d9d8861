/*
 * Carries a payment's country-specific fields between components through a Parcel. All fields are
 * public and mutable, and the no-argument constructor leaves them null or zero. The private parcel
 * constructor reads them in exactly the order writeToParcel writes them, so a field added to one
 * must be added at the same place in the other.
 */
package com.NorviLin.data.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Country-specific details of a transaction or a payment method, as the payment server sends
 * them: names and payment handles of both parties, request expiry, the previous status and the
 * server's status code, and the bank's support phone.
 */
public final class PaymentMetadata implements Parcelable {
    public static final Parcelable.Creator<PaymentMetadata> CREATOR = new Parcelable.Creator<PaymentMetadata>() {
        @Override
        public PaymentMetadata createFromParcel(Parcel in) {
            return new PaymentMetadata(in);
        }

        @Override
        public PaymentMetadata[] newArray(int size) {
            return new PaymentMetadata[size];
        }
    };

    public String senderName;
    public String receiverName;
    public String senderHandle;
    public String receiverHandle;
    public long expiryTime;
    public int previousStatus;
    /**
     * PaymentTransaction.shouldUpdate compares this, through its statusCode helper, to tell a new
     * server answer from a repeat.
     */
    public int statusCode;
    public long amount;
    public String bankPhone;

    /**
     * PaymentTransaction.countryDataFor uses this to give a payment country an empty set of
     * details.
     */
    public PaymentMetadata() {
    }

    /**
     * Reads the four strings, then expiry as a long, the two statuses as ints, the amount as a
     * long and the bank phone last; any change in this order shifts every later field.
     */
    private PaymentMetadata(Parcel in) {
        senderName = in.readString();
        receiverName = in.readString();
        senderHandle = in.readString();
        receiverHandle = in.readString();
        expiryTime = in.readLong();
        previousStatus = in.readInt();
        statusCode = in.readInt();
        amount = in.readLong();
        bankPhone = in.readString();
    }

    public String getSenderName() {
        return senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getSenderHandle() {
        return senderHandle;
    }

    public String getReceiverHandle() {
        return receiverHandle;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public int getPreviousStatus() {
        return previousStatus;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getAmount() {
        return amount;
    }

    public String getBankPhone() {
        return bankPhone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(senderName);
        out.writeString(receiverName);
        out.writeString(senderHandle);
        out.writeString(receiverHandle);
        out.writeLong(expiryTime);
        out.writeInt(previousStatus);
        out.writeInt(statusCode);
        out.writeLong(amount);
        out.writeString(bankPhone);
    }
}
