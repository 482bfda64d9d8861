/*
 * Eager singleton, built when the class first loads, that forwards each message's transaction to
 * PaymentsNotifier.
 */
package com.NorviLin.payments;

import com.NorviLin.data.payments.PaymentTransaction;

/** The payment part of each stored message, handed on to the payment screens. */
public final class PaymentsHandler {
    public static final PaymentsHandler INSTANCE = new PaymentsHandler(PaymentsNotifier.getInstance());
    private final PaymentsNotifier notifier;

    private PaymentsHandler(PaymentsNotifier notifier) {
        this.notifier = notifier;
    }

    /** Called on the main thread. */
    public void onPaymentMessage(PaymentTransaction transaction) {
        // The listeners run synchronously on the calling thread before this returns.
        notifier.notifyTransactionUpdated(transaction);
    }
}
