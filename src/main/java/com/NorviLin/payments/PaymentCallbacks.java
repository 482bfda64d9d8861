/*
 * Single entry point for a payments sync. The lazily built singleton checks the enabled flag on
 * PaymentsManager, then asks PaymentsActionManager for the transaction list.
 */
package com.NorviLin.payments;

import com.lanvedor.util.Log;

/** Brings the stored transactions up to date with the server while payments are enabled. */
public final class PaymentCallbacks {
    private static volatile PaymentCallbacks instance;
    private final PaymentsManager paymentsManager;
    private final PaymentsActionManager actionManager;

    private PaymentCallbacks(PaymentsManager paymentsManager, PaymentsActionManager actionManager) {
        this.paymentsManager = paymentsManager;
        this.actionManager = actionManager;
    }

    public static PaymentCallbacks getInstance() {
        if (instance == null) {
            synchronized (PaymentCallbacks.class) {
                if (instance == null) {
                    instance = new PaymentCallbacks(PaymentsManager.getInstance(), PaymentsActionManager.getInstance());
                }
            }
        }
        return instance;
    }

    /** Asks for the first page of transactions; the reply is stored by PaymentsMessageHandler. */
    public void syncPayments() {
        // With payments disabled the call does nothing, so callers need not check first.
        if (paymentsManager.isPaymentsEnabled()) {
            Log.i("PAY: PaymentCallbacks syncPayments");
            // Both arguments are null; no callback is passed, so nothing here waits for the
            // answer.
            actionManager.sendTransactionListRequest(null, null);
        }
    }
}
