package com.NorviLin.payments;

import com.NorviLin.data.payments.PaymentTransaction;
import com.lanvedor.util.Log;

/** One decline of TransactionActions: sends it, and hears its failure. */
final class TransactionDeclineRequest implements Runnable {
    final TransactionActions val$actions;
    final PaymentTransaction val$transaction;
    final String val$requestId;
    final TransactionActions.Callback val$callback;

    TransactionDeclineRequest(TransactionActions actions, PaymentTransaction transaction, String requestId, TransactionActions.Callback callback) {
        this.val$actions = actions;
        this.val$transaction = transaction;
        this.val$requestId = requestId;
        this.val$callback = callback;
    }

    @Override
    public void run() {
        val$actions.paymentsActionManager.sendRequestDecline(val$requestId, new StatusCallback(val$actions.paymentsActionManager, this));
    }

    void onRequestFailed() {
        Log.w("PAY: TransactionActions decline failed " + val$requestId);
        val$callback.onFailed();
    }
}
