/*
 * Sits between server answers and the local stores. Method lists go to the method store's syncer,
 * and transaction lists are merged one by one into PaymentTransactionStore. syncMethods hands its
 * work to the executor, while saveTransactions runs on whatever thread calls it, such as
 * SaveTransactionsTask's.
 */
package com.NorviLin.data.payments;

import com.NorviLin.payments.AccountHelper;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;

import java.util.List;

/** Writes what the payment server answers (methods, transactions) off the caller's thread. */
public final class TransactionRepository {
    public final AppInfo executor;
    private final PaymentMethodStore methodStore;
    private final PaymentTransactionStore transactionStore;

    public TransactionRepository(AppInfo executor, PaymentMethodStore methodStore, AccountHelper accountHelper, PaymentTransactionStore transactionStore) {
        this.executor = executor;
        this.methodStore = methodStore;
        this.transactionStore = transactionStore;
    }

    /** Stores the methods, then runs onSynced (may be null). */
    public void syncMethods(List<PaymentMethod> methods, Runnable onSynced) {
        // onSynced runs in the same executor job, and only after the methods are stored.
        this.executor.execute(() -> {
            storeMethods(methods);
            if (onSynced != null) {
                onSynced.run();
            }
        });
    }

    void storeMethods(List<PaymentMethod> methods) {
        this.methodStore.syncer.sync(methods);
    }

    /**
     * Each listed transaction is merged into the stored one with its message key or server id,
     * keeping the message it belongs to, else stored as new.
     */
    void saveTransactions(List<PaymentTransaction> transactions) {
        for (PaymentTransaction transaction : transactions) {
            // Looks up by message id first and by server id otherwise, the same key that store
            // later updates by.
            PaymentTransaction stored = this.transactionStore.getTransaction(transaction.messageId, transaction.transactionId);
            if (stored != null) {
                // Merging into the stored copy keeps what the listed transaction lacks, such as
                // the message key it belongs to.
                stored.merge(transaction);
                transaction = stored;
            }
            // Cleared on whichever object gets written, since that object now matches the server.
            transaction.setPendingSync(false);
            this.transactionStore.store(transaction);
        }
        Log.i("PAY: TransactionRepository saved " + transactions.size() + " transactions");
    }
}
