/*
 * Holds one provider-found bank account as two immutable strings. It is Serializable, so it can be
 * put into a Bundle or an Intent extra.
 */
package com.NorviLin.payments;

import java.io.Serializable;

/** A bank account the payment provider found for the phone number, offered for UPI linking. */
public final class BankAccount implements Serializable {
    public final String bankName;
    /** The last digits of the account number, the only part shown. */
    public final String accountSuffix;

    public BankAccount(String bankName, String accountSuffix) {
        this.bankName = bankName;
        this.accountSuffix = accountSuffix;
    }
}
