/*
 * Wraps one private SharedPreferences file for the payment classes that read and write its keys.
 * The file is opened lazily from the app context on first use. The Clock is public so callers can
 * stamp sync times into those keys.
 */
package com.NorviLin.payments;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.lanvedor.util.Log;

/** The payments_* settings: server grants (payments_enabled_till), sync times, sandbox flag. */
public final class PaymentPreferences {
    private static volatile PaymentPreferences instance;
    public final Clock clock;
    /**
     * Null until the first getPrefs call, and AppComponent.instance must exist by then.
     */
    private SharedPreferences prefs;

    private PaymentPreferences(Clock clock) {
        this.clock = clock;
    }

    public static PaymentPreferences getInstance() {
        if (instance == null) {
            synchronized (PaymentPreferences.class) {
                if (instance == null) {
                    instance = new PaymentPreferences(Clock.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls open the file once and all callers share the same
     * object.
     */
    public synchronized SharedPreferences getPrefs() {
        if (this.prefs == null) {
            this.prefs = AppComponent.instance.context.getSharedPreferences("payments_preferences", Context.MODE_PRIVATE);
        }
        return this.prefs;
    }

    /**
     * Returns the same object as getPrefs.
     */
    public SharedPreferences getPreferences() {
        return getPrefs();
    }

    public void setSandbox(boolean sandbox) {
        // apply writes to disk in the background, but the new value is readable from this object
        // at once.
        getPrefs().edit().putBoolean("payments_sandbox", sandbox).apply();
    }

    /** Forgets every sync time, so nothing counts as synced until the methods are fetched again. */
    public void clearSyncState() {
        Log.i("PAY: PaymentSharedPrefs clearSyncState");
        getPrefs().edit().remove("payments_methods_last_sync_time").remove("payments_all_transactions_last_sync_time")
                .remove("payments_pending_transactions_last_sync_time").apply();
    }
}
