/*
 * Runs TransactionRepository.saveTransactions on an AsyncTask background thread, so the database
 * reads and writes for a server list of transactions stay off the UI thread. The list is held as
 * given until the task runs.
 */
package com.NorviLin.data.payments;

import android.os.AsyncTask;

import java.util.List;

/** Stores the transactions the server listed. */
public final class SaveTransactionsTask extends AsyncTask<Void, Void, Void> {
    private final TransactionRepository repository;
    private final List<PaymentTransaction> transactions;

    public SaveTransactionsTask(TransactionRepository repository, List<PaymentTransaction> transactions) {
        this.repository = repository;
        this.transactions = transactions;
    }

    @Override
    protected Void doInBackground(Void... params) {
        this.repository.saveTransactions(this.transactions);
        return null;
    }
}
