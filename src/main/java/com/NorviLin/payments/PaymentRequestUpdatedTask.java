/*
 * Wraps one notifier call as a Runnable so it can be handed to a worker or executor. It fires
 * notifyTransactionUpdated with the transaction given at construction, on whatever thread runs it.
 */
package com.NorviLin.payments;

import com.NorviLin.data.payments.PaymentTransaction;

/** A payment request was answered (paid, declined or cancelled): its listeners hear of it. */
public final class PaymentRequestUpdatedTask implements Runnable {
    private final PaymentsNotifier notifier;
    private final PaymentTransaction request;

    public PaymentRequestUpdatedTask(PaymentsNotifier notifier, PaymentTransaction request) {
        this.notifier = notifier;
        this.request = request;
    }

    @Override
    public void run() {
        notifier.notifyTransactionUpdated(request);
    }
}
