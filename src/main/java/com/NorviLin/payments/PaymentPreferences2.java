/*
 * Reads and clears sync times in the PaymentPreferences file. Whether the methods were ever synced
 * decides all three flags.
 */
package com.NorviLin.payments;

import com.lanvedor.util.Log;

/**
 * The sync state of the payments account: it is active once its methods were synced, and a
 * scheduled sync makes the next chat connection fetch the pending transactions.
 */
public final class PaymentPreferences2 {
    private static volatile PaymentPreferences2 instance;
    public final PaymentPreferences syncState;

    private PaymentPreferences2(PaymentPreferences syncState) {
        this.syncState = syncState;
    }

    public static PaymentPreferences2 getInstance() {
        if (instance == null) {
            synchronized (PaymentPreferences2.class) {
                if (instance == null) {
                    instance = new PaymentPreferences2(PaymentPreferences.getInstance());
                }
            }
        }
        return instance;
    }

    public synchronized boolean isActive() {
        // True only when a positive method sync time is stored. After clearSyncState the key is
        // gone, so the default 0 makes this false.
        return this.syncState.getPrefs().getLong("payments_methods_last_sync_time", 0L) > 0L;
    }

    /**
     * Sync and contact lookup both simply follow isActive.
     */
    public boolean isSyncEnabled() {
        return isActive();
    }

    public boolean isContactLookupEnabled() {
        return isActive();
    }

    public synchronized void scheduleSync() {
        Log.i("PAY: PaymentSharedPrefs scheduleSync");
        // Keeps the method sync time, so the account stays active while both transaction times are
        // forgotten.
        this.syncState.getPrefs().edit().remove("payments_all_transactions_last_sync_time")
                .remove("payments_pending_transactions_last_sync_time").apply();
    }
}
