/*
 * Adds a held balance to a payment method of type TYPE_BALANCE and carries it through a Parcel
 * after the base fields.
 */
package com.NorviLin.data.payments;

import android.os.Parcel;

/**
 * A balance account: a payment method that holds money itself.
 */
public final class BalancePaymentMethod extends PaymentMethod {
    public final PaymentAmount balance;

    public BalancePaymentMethod(String credentialId, PaymentMetadata countryData, PaymentAmount balance) {
        super(TYPE_BALANCE, credentialId, countryData);
        this.balance = balance;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the base fields, which is where PaymentMethod.CREATOR reads it once the
        // type says balance.
        PaymentTransaction.writeAmount(out, balance);
    }
}
