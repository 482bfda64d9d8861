/*
 * Answers country-specific payment lookups. The country comes from PaymentsCountryManager, and the
 * transaction details screen and the pin and id string resources are fixed. Every other plugin
 * lookup returns null, so callers have to cope with null. One StatsLogger is created with the
 * helper, and the same one is handed out on every call.
 */
package com.NorviLin.payments;

import android.os.SystemClock;

import com.NorviLin.ConnectionManager;
import com.NorviLin.R;
import com.NorviLin.data.payments.PaymentCountry;
import com.NorviLin.payments.ui.CountryErrorHelper;
import com.lanvedor.util.Log;

/**
 * The payments account of the registered country. The per-country plugin (its account helper and
 * block list) is a payment provider's and is not built here, so none is handed out.
 */
public final class AccountHelper {
    private final PaymentsCountryManager countryManager;
    private final StatsLogger statsLogger = new StatsLogger();

    public AccountHelper(ConnectionManager connectionManager, PaymentsCountryManager countryManager) {
        this.countryManager = countryManager;
    }

    /** Null where payments don't run. */
    public PaymentCountry getCountry() {
        return this.countryManager.getCountry();
    }

    public CountryAccountHelper getCountryAccountHelper() {
        // Always null, so callers must treat a missing country helper as a normal case.
        return null;
    }

    public CountryBlockListManager getCountryBlockListManager() {
        return null;
    }

    /* The provider plugin's screens and helpers: none without a provider. */
    public Class<?> getAccountDetailsByCountry() {
        return null;
    }

    /** Null: there is no provider settings screen to go back to. */
    public Class<?> getPaymentSettingByCountry() {
        return null;
    }

    /** The in-tree details screen serves every country. */
    public Class<?> getPaymentTransactionDetailByCountry() {
        return com.NorviLin.payments.ui.PaymentTransactionDetailsActivity.class;
    }

    public Class<?> getPinResetByCountry() {
        return null;
    }

    public Class<?> getPaymentNonWaContactInfoByCountry() {
        return null;
    }

    public String getPaymentCountryDebugClassName() {
        return null;
    }

    public CountryErrorHelper getCountryErrorHelper() {
        return null;
    }

    public PaymentCountryActionsHelper getPaymentCountryActionsHelper() {
        return null;
    }

    public int getPaymentPinName() {
        // The same default string resource for every country.
        return R.string.default_payment_pin_name;
    }

    public int getPaymentIdName() {
        return R.string.default_payment_id_name;
    }

    public StatsLogger getFieldsStatsLogger() {
        return this.statsLogger;
    }

    /** Logs how long each payment request or sync took and how it ended. */
    public static final class StatsLogger {
        /**
         * Only one start time is kept, so a finish is measured from the most recent start.
         */
        private long startedAt;

        public synchronized void onRequestStarted() {
            this.startedAt = SystemClock.elapsedRealtime();
        }

        public synchronized void onRequestFinished(int request, PaymentError error) {
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes. A
            // null error is logged as none, otherwise its code is logged.
            Log.i("PAY: stats request " + request + " took " + (SystemClock.elapsedRealtime() - this.startedAt) + "ms error: " + (error == null ? "none" : error.code));
        }

        public void onSyncStarted() {
            // A sync is timed as a request, and its finish is logged as request 0.
            onRequestStarted();
        }

        public void onSyncFinished(PaymentError error) {
            onRequestFinished(0, error);
        }
    }
}
