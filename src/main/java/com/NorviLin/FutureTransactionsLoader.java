/*
 * Feeds stored payment transactions of type 5 to the transaction processor, newest init_timestamp
 * first. It does nothing when the message store holding pay_transactions is not ready. Otherwise
 * it holds the payment store's lock for the query and every process call. The cursor is closed and
 * the lock released in finally blocks, even if processing throws.
 */
package com.NorviLin;

import android.database.Cursor;

import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.protocol.TransactionProcessor;
import com.lanvedor.util.Log;

final class FutureTransactionsLoader implements Runnable {
    private final MessageDependencies deps;

    FutureTransactionsLoader(MessageDependencies deps) {
        this.deps = deps;
    }

    @Override
    public final void run() {
        MessageDependencies dependencies = deps;

        PaymentTransactionStore paymentTransactionStore = dependencies.paymentTransactionStore;
        TransactionProcessor transactionProcessor = dependencies.transactionProcessor;

        // pay_transactions table lives in the message store
        if (!paymentTransactionStore.msgStore.ready) {
            Log.e("PAY: PaymentTransactionStore processFutureTransactions: msg store not ready");
            return;
        }
        // The ready check runs before locking, so its early return never leaves the lock held.
        paymentTransactionStore.lock.lock();
        try {
            Cursor futurePaymentTransactionCursor = paymentTransactionStore.database.getDatabase()
                    .query(
                            "pay_transactions",
                            PaymentTransactionStore.COLUMNS,
                            "( type=? )",
                            new String[] {Integer.toString(5)},
                            "init_timestamp DESC",
                            "");
            // A null cursor is skipped silently, and the lock is still released.
            if (futurePaymentTransactionCursor != null) {
                try {
                    while (futurePaymentTransactionCursor.moveToNext()) {
                        transactionProcessor.process(paymentTransactionStore.fromCursor(futurePaymentTransactionCursor));
                    }
                } finally {
                    futurePaymentTransactionCursor.close();
                }
            }
        } finally {
            paymentTransactionStore.lock.unlock();
        }
    }
}
