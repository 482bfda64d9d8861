/*
 * A single-method sink that takes in one payment transaction at a time.
 */
package com.NorviLin.protocol;

import com.NorviLin.data.payments.PaymentTransaction;

/** Takes a payment transaction in as the server's transaction updates are (PaymentsMessageHandler). */
public interface TransactionProcessor {
    void process(PaymentTransaction transaction);
}
