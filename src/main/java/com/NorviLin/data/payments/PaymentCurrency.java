/*
 * Holds display and limit data for each currency, keyed by calling code. It turns amounts into
 * text and typed text into amounts. format rounds a value to the currency's fraction digits
 * through PaymentAmount, then prints it with exactly that many digits in the locale of the given
 * strings. parseAmount goes the other way and refuses text with more digits than the currency has.
 */
package com.NorviLin.data.payments;

import com.NorviLin.core.locale.StringResources;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * The currency of a payment country: its symbol, the letter of its icon in the payments icon font,
 * its fraction digits and the largest amount one payment may carry.
 */
public enum PaymentCurrency {
    /**
     * UNSET has no Currency, no country code, an empty icon text and zero fraction digits, so its
     * symbol is empty and its maxValue is 0.
     */
    UNSET(null, null, "", 0, 0),
    INR("INR", "91", "R", 2, 5000),
    MXN("MXN", "52", "M", 2, 5000);

    public final Currency currency;
    private final String countryCode;
    public final String currencyIconText;
    public final int fractionScale;
    public final PaymentAmount maxValue;

    PaymentCurrency(String code, String countryCode, String currencyIconText, int fractionScale, int maxValue) {
        this.currency = code == null ? null : Currency.getInstance(code);
        this.countryCode = countryCode;
        this.currencyIconText = currencyIconText;
        this.fractionScale = fractionScale;
        // The limit is scaled like every amount in the currency: 5000 at 2 digits is stored as
        // 5000.00.
        this.maxValue = new PaymentAmount(BigDecimal.valueOf(maxValue), fractionScale);
    }

    /** UNSET for a calling code without a payment currency. */
    public static PaymentCurrency fromCountryCode(String countryCode) {
        for (PaymentCurrency currency : values()) {
            if (currency.countryCode != null && currency.countryCode.equals(countryCode)) {
                return currency;
            }
        }
        return UNSET;
    }

    public String getSymbol(Locale locale) {
        return currency == null ? "" : currency.getSymbol(locale);
    }

    /** The symbol, when asked for, comes first and the fraction digits always last: "₹1,250.50". */
    public String format(StringResources strings, PaymentAmount amount, boolean withSymbol) {
        Locale locale = StringResources.toLocale(strings.locale);
        NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
        // Setting the minimum and maximum to the same value forces a fixed digit count: 1250.5
        // prints as 1,250.50 in an English locale, and 7 prints as 7.00.
        numberFormat.setMinimumFractionDigits(fractionScale);
        numberFormat.setMaximumFractionDigits(fractionScale);
        String number = numberFormat.format(amount.value);
        // The symbol is joined directly to the number, with no space.
        return withSymbol ? getSymbol(locale) + number : number;
    }

    public String format(StringResources strings, BigDecimal value) {
        // Rounds the raw value to the currency's digits before formatting, so 3.456 in INR shows
        // as 3.46 with its symbol.
        return format(strings, new PaymentAmount(value, fractionScale), true);
    }

    public String formatAmount(StringResources strings, PaymentAmount amount, boolean withSymbol) {
        return format(strings, amount, withSymbol);
    }

    public String formatAmount(StringResources strings, PaymentAmount amount) {
        return format(strings, amount, true);
    }

    /**
     * Reads typed text such as "12" or "12.5". Null when it is no number or has more fraction
     * digits than the currency.
     */
    public BigDecimal parseAmount(StringResources strings, String text) {
        try {
            // Surrounding spaces are trimmed first. Text with a grouping separator, such as
            // "1,250", throws and gives null.
            BigDecimal value = new BigDecimal(text.trim());
            // A trailing zero counts as a digit: "12.50" has scale 2 and passes for INR, while
            // "12.505" has scale 3 and gives null.
            return value.scale() > fractionScale ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
