/*
 * On an AsyncTask background thread, hands an empty list to the repository's method syncer, so the
 * stored payment methods are brought in line with none.
 */
package com.NorviLin.data.payments;

import android.os.AsyncTask;

import java.util.Collections;

/** The account has no payment methods (the server listed none, or payments restarted): drops the stored ones. */
public final class SyncMethodsTask extends AsyncTask<Void, Void, Void> {
    private final TransactionRepository repository;

    public SyncMethodsTask(TransactionRepository repository) {
        this.repository = repository;
    }

    @Override
    protected Void doInBackground(Void... params) {
        this.repository.storeMethods(Collections.emptyList());
        return null;
    }
}
