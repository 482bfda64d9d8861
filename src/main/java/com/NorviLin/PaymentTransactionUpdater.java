package com.NorviLin;

import com.NorviLin.data.payments.PaymentTransaction;

/** Writes a stored payment transaction that a received message moved on. */
final class PaymentTransactionUpdater implements Runnable {
    private final IncomingMessageHandler.DecryptCallback callback;
    private final PaymentTransaction transaction;

    PaymentTransactionUpdater(IncomingMessageHandler.DecryptCallback callback, PaymentTransaction transaction) {
        this.callback = callback;
        this.transaction = transaction;
    }

    @Override
    public void run() {
        callback.paymentTransactionStore.update(transaction);
    }
}
