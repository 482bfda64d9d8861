/*
 * Lazily resolves the payment country and currency from the country code and phone number held in
 * AbTestConfig, and decides whether payments are offered. One process-wide instance is built with
 * double-checked locking. The synchronized getters and isPaymentsAvailable each call
 * loadCountryInfo until an attempt finds both inputs non-empty and marks the object initialized.
 * PaymentsLifecycleManager.reinitialize clears the public fields from outside, which forces the
 * next getter to load again.
 */
package com.NorviLin.payments;

import android.text.TextUtils;

import com.NorviLin.debug.DebugFlags;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.payments.PaymentCountry;
import com.NorviLin.data.payments.PaymentCurrency;
import com.NorviLin.protocol.PaymentResponseParser;
import com.lanvedor.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PaymentsCountryManager {
    /**
     * Countries where payments are offered unconditionally; Mexico is accepted only while
     * DebugFlags.isMexicoEnabled() is true.
     */
    private static final Set<PaymentCountry> indiaCountries = new HashSet<>(Collections.singletonList(PaymentCountry.INDIA));

    private static final Set<PaymentCountry> mexicoCountries = new HashSet<>(Collections.singletonList(PaymentCountry.MEXICO));

    private static final PaymentResponseParser PARSER = new PaymentResponseParser();

    private static volatile PaymentsCountryManager instance;

    public PaymentCountry country;
    public PaymentCurrency currency;
    public boolean initialized;
    private final AbTestConfig prefs;

    private PaymentsCountryManager(AbTestConfig prefs) {
        this.prefs = prefs;
    }

    public static PaymentsCountryManager getInstance() {
    
    if (instance == null)
    {
        synchronized (PaymentsCountryManager.class)
        {
            if (instance == null)
            {
                AbTestConfig abTestConfig = AbTestConfig.getInstance();
                instance = new PaymentsCountryManager(abTestConfig);
            }
        }
    }
    return instance;
}
    /**
     * True only for a resolved country and currency where the country is India, or Mexico with the
     * debug flag on. For example, a resolved Mexico with the flag off yields false.
     */
    final synchronized boolean isPaymentsAvailable() {
        if (!initialized) {
            loadCountryInfo();
        }
        return country != null && currency != null && (indiaCountries.contains(country)
                || (DebugFlags.isMexicoEnabled() && mexicoCountries
                .contains(country)));
    }

    /** The reader of country operation answers; null where payments don't run. */
    public final PaymentResponseParser getParserByCountry() {
        return isPaymentsAvailable() ? PARSER : null;
    }

    public final synchronized PaymentCountry getCountry() {
        if (!initialized) {
            loadCountryInfo();
        }
        return country;
    }

    public final synchronized PaymentCurrency getCurrency() {
        if (!initialized) {
            loadCountryInfo();
        }
        return currency;
    }

    private synchronized void loadCountryInfo() {
        String cc = prefs.getCountryCode();
        String phone = prefs.getPhoneNumber();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(cc)) {
            // Stays uninitialized so the next call tries again
            Log.w("PAY: phoneNumber:" + phone + " countryCode:" + cc);
            return;
        }
        PaymentCountry paymentCountry = PaymentCountry.fromCountryCode(cc);
        // An unknown or UNSET country, or a country whose currency is UNSET, clears both fields
        // but still marks the object initialized. It is then not read again until a reset.
        if (paymentCountry == null || paymentCountry == PaymentCountry.UNSET) {
            country = null;
            currency = null;
        } else {
            PaymentCurrency paymentCurrency = PaymentCurrency
                    .fromCountryCode(paymentCountry.countryCode);
            if (paymentCurrency == PaymentCurrency.UNSET) {
                country = null;
                currency = null;
            } else {
                country = paymentCountry;
                currency = paymentCurrency;
                Log.i("PAY: PaymentsCountryManager init enabled for country: " + country
                        + " currency: " + currency);
            }
        }
        initialized = true;
    }
}
