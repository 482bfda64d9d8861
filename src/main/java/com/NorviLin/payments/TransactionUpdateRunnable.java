/*
 * Runnable posted by PaymentsMessageHandler after a transaction update that arrives without a
 * message. When run, it hands the updated PaymentTransaction to that handler's PaymentsNotifier
 * via notifyTransactionUpdated.
 */
package com.NorviLin.payments;

import com.NorviLin.data.payments.PaymentTransaction;

final class TransactionUpdateRunnable implements Runnable {
    private final PaymentsMessageHandler handler;
    private final PaymentTransaction transaction;

    TransactionUpdateRunnable(PaymentsMessageHandler handler, PaymentTransaction transaction) {
        this.handler = handler;
        this.transaction = transaction;
    }

    @Override
    public final void run() {
        PaymentsMessageHandler handler = this.handler;
        PaymentTransaction transaction = this.transaction;
        handler.callbacks.notifyTransactionUpdated(transaction);
    }
}
