/*
 * Carries one decline's state so that StatusCallback, which is handed this object, can report
 * back. run sends the decline through the shared PaymentsActionManager.
 */
package com.NorviLin.payments;

import com.NorviLin.data.payments.PaymentTransaction;
import com.lanvedor.util.Log;

/** One decline of TransactionActions: sends it, and hears its failure. */
final class TransactionDeclineRequest implements Runnable {
    final TransactionActions actions;
    final PaymentTransaction transaction;
    final String requestId;
    final TransactionActions.Callback callback;

    TransactionDeclineRequest(TransactionActions actions, PaymentTransaction transaction, String requestId, TransactionActions.Callback callback) {
        this.actions = actions;
        this.transaction = transaction;
        this.requestId = requestId;
        this.callback = callback;
    }

    @Override
    public void run() {
        actions.paymentsActionManager.sendRequestDecline(requestId, new StatusCallback(actions.paymentsActionManager, this));
    }

    /**
     * Package-private so the status callback can call it. It logs the id, then passes the failure
     * on to the caller's Callback.onFailed.
     */
    void onRequestFailed() {
        Log.w("PAY: TransactionActions decline failed " + requestId);
        callback.onFailed();
    }
}
