/*
 * Provides one shared store over the app database and rebuilds payment methods from rows of the
 * methods table. initialized records whether the tmp_transactions table existed when the store was
 * first created.
 */
package com.NorviLin.data.payments;

import android.database.Cursor;

import com.NorviLin.data.DatabaseHelper;
import com.NorviLin.data.DatabaseLocks;

import java.math.BigDecimal;

/**
 * The payments account data of the message store: unsent transactions (tmp_transactions).
 */
public final class PaymentStore {
    private static volatile PaymentStore instance;
    public final DatabaseHelper databaseHelper;
    public final DatabaseHelper dbHelper;
    public final boolean initialized;

    private PaymentStore(DatabaseHelper databaseHelper) {
        // Both fields refer to the same helper.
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

    /** One row of the "methods" table, read with PaymentMethodTable.COLUMNS. */
    public static PaymentMethod readPaymentMethod(PaymentStore store, Cursor cursor) {
        // Rows that are not balances are built without a balance or country data.
        if (cursor.getInt(0) != PaymentMethod.TYPE_BALANCE) {
            return new PaymentMethod(cursor.getInt(0), cursor.getString(1), null);
        }
        // The balance keeps the scale of its stored text: "12.50" becomes scale 2 and "7" scale 0.
        // A null column gives a balance method with a null balance.
        BigDecimal balance = cursor.isNull(2) ? null : new BigDecimal(cursor.getString(2));
        return new BalancePaymentMethod(cursor.getString(1), null, balance == null ? null : new PaymentAmount(balance, balance.scale()));
    }
}
