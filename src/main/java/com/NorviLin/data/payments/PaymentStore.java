package com.NorviLin.data.payments;

import com.NorviLin.data.DatabaseHelper;
import com.NorviLin.data.DatabaseLocks;

/**
 * The payments account data of the message store: unsent transactions (tmp_transactions).
 */
public final class PaymentStore {
    private static volatile PaymentStore instance;
    public final DatabaseHelper databaseHelper;
    public final DatabaseHelper dbHelper;
    public final boolean initialized;

    private PaymentStore(DatabaseHelper databaseHelper) {
        this.databaseHelper = this.dbHelper = databaseHelper;
        this.initialized = databaseHelper.hasTable("tmp_transactions");
    }

    public static PaymentStore getInstance() {
        if (instance == null) {
            synchronized (PaymentStore.class) {
                if (instance == null) {
                    instance = new PaymentStore(DatabaseLocks.getInstance().databaseHelper);
                }
            }
        }
        return instance;
    }
}
