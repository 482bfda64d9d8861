/*
 * Keeps the account's payment methods in the methods table and picks which one pays.
 * PaymentMethodSyncer calls write with each server list and a timestamp. getMethods reads the rows
 * back newest first through PaymentStore.readPaymentMethod. getPrimaryMethod and
 * getSecondaryMethod scan that list against the country that accountHelper reports, and without
 * accountHelper no method is chosen. write and getMethods are synchronized on the instance, so a
 * read through this store never runs during a write through it.
 */
package com.NorviLin.data.payments;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.NorviLin.data.DatabaseHelper;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.db.Database;
import com.NorviLin.payments.AccountHelper;
import com.NorviLin.payments.PaymentPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The own account's payment methods (table methods), newest sync first. The country's primary
 * type pays first; a method of a type the country allows as secondary pays the rest.
 */
public final class PaymentMethodStore {
    /**
     * Volatile so that the double-checked getInstance publishes a fully built store to other
     * threads.
     */
    private static volatile PaymentMethodStore instance;
    private final DatabaseHelper database;
    public final PaymentPreferences deps;
    public boolean initialized;
    /**
     * Set from outside after construction; until it is set, country() is null and no method is
     * chosen.
     */
    public AccountHelper accountHelper;
    public PaymentMethodSyncer syncer;

    private PaymentMethodStore(DatabaseHelper database, PaymentPreferences deps) {
        this.database = database;
        this.deps = deps;
    }

    public static PaymentMethodStore getInstance() {
        if (instance == null) {
            synchronized (PaymentMethodStore.class) {
                if (instance == null) {
                    instance = new PaymentMethodStore(DatabaseLocks.getInstance().databaseHelper, PaymentPreferences.getInstance());
                }
            }
        }
        return instance;
    }

    public synchronized List<PaymentMethod> getMethods() {
        List<PaymentMethod> methods = new ArrayList<>();
        try (Cursor cursor = this.database.getReadableDatabase().query("methods", PaymentMethodTable.COLUMNS, null, null, "timestamp DESC")) {
            while (cursor.moveToNext()) {
                methods.add(PaymentStore.readPaymentMethod(null, cursor));
            }
        }
        return methods;
    }

    public PaymentMethod getPrimaryMethod() {
        PaymentCountry country = country();
        // With no country, an empty list is scanned, so the country is never dereferenced and null
        // is returned. Otherwise the first method of the primary type, in newest-first order, is
        // returned.
        for (PaymentMethod method : country == null ? new ArrayList<PaymentMethod>() : getMethods()) {
            if (method.getType() == country.primaryPaymentType) {
                return method;
            }
        }
        return null;
    }

    public PaymentMethod getSecondaryMethod() {
        PaymentCountry country = country();
        for (PaymentMethod method : country == null ? new ArrayList<PaymentMethod>() : getMethods()) {
            // Only the secondary list counts here: a method of the primary type matches only if
            // the country also lists that type as secondary.
            if (country.supportsPaymentType(method.getType())) {
                return method;
            }
        }
        return null;
    }

    private PaymentCountry country() {
        return this.accountHelper == null ? null : this.accountHelper.getCountry();
    }

    /** Writes the methods over the stored ones with their credential ids; an empty list removes all. */
    synchronized void write(List<PaymentMethod> methods, long timestamp) {
        Database db = this.database.getWritableDatabase();
        db.beginTransaction();
        try {
            // Only an empty list clears the table. A non-empty list replaces rows by credential id
            // and leaves rows with other ids in place, keeping their older timestamp.
            if (methods.isEmpty()) {
                db.delete("methods", null, null);
            }
            for (PaymentMethod method : methods) {
                ContentValues values = new ContentValues(4);
                values.put("credential_id", method.getCredentialId());
                values.put("type", method.getType());
                // The balance is kept as plain text, for example 12.50, so readPaymentMethod can
                // rebuild it with its scale; other methods store null.
                values.put("balance", method instanceof BalancePaymentMethod && ((BalancePaymentMethod) method).balance != null
                        ? ((BalancePaymentMethod) method).balance.value.toPlainString() : null);
                values.put("timestamp", timestamp);
                // Deleting the row with the same id before inserting keeps one row per credential
                // id, even when the same id appears twice in one list.
                db.delete("methods", "credential_id=?", new String[]{method.getCredentialId()});
                db.insert("methods", values);
            }
            // Without this mark endTransaction rolls back, so an exception during any insert
            // leaves the table as it was.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Methods from the server must each name a credential; an answer about one method (requested)
     * must name that method.
     */
    public static boolean validate(List<PaymentMethod> methods, PaymentMethod requested) {
        // Starts true when there is no named method to look for, which also keeps requested from
        // being dereferenced in the loop.
        boolean named = requested == null || TextUtils.isEmpty(requested.getCredentialId());
        for (PaymentMethod method : methods) {
            // One null or unnamed method fails the whole list, even if the requested method is
            // found.
            if (method == null || TextUtils.isEmpty(method.getCredentialId())) {
                return false;
            }
            // Once true it stays true. With ids a and b, a requested b gives true and a requested
            // c gives false.
            named = named || method.getCredentialId().equals(requested.getCredentialId());
        }
        return named;
    }
}
