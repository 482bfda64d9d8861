/*
 * Sends one transaction list request with its own callback. Only when the server answers does it
 * stamp the pending sync time, using the Clock of PaymentPreferences.
 */
package com.NorviLin.payments;

import com.lanvedor.util.Log;

/**
 * Fetches the transactions from the server so pending ones get their outcome; a sync that the
 * server answered is recorded (payments_pending_transactions_last_sync_time).
 */
public final class PendingTransactionsSync {
    private static volatile PendingTransactionsSync instance;
    private final PaymentPreferences preferences;

    private PendingTransactionsSync(PaymentPreferences preferences) {
        this.preferences = preferences;
    }

    public static PendingTransactionsSync getInstance() {
        if (instance == null) {
            synchronized (PendingTransactionsSync.class) {
                if (instance == null) {
                    instance = new PendingTransactionsSync(PaymentPreferences.getInstance());
                }
            }
        }
        return instance;
    }

    public void sync() {
        Log.i("PAY: PendingTransactionsSync sync");
        // The first argument is null, as in PaymentCallbacks, but here a callback is passed so the
        // outcome can be recorded.
        PaymentsActionManager.getInstance().sendTransactionListRequest(null, new PaymentNetwork.Callback() {
            @Override
            public void onResponse(PaymentResponse response) {
                PaymentPreferences prefs = PendingTransactionsSync.this.preferences;
                // Only this path writes the key. An error or failure leaves the previous time in
                // place.
                prefs.getPrefs().edit().putLong("payments_pending_transactions_last_sync_time", prefs.clock.now()).apply();
            }

            @Override
            public void onError(PaymentError error) {
                Log.w("PAY: PendingTransactionsSync failed: " + error);
            }

            @Override
            public void onFailure(PaymentError error) {
                // Failure and error are handled alike: the error is logged and nothing is stored.
                onError(error);
            }
        });
    }
}
