/*
 * Each method takes a provider's numeric error code and answers whether it belongs to one failure
 * class; implementations hold the mapping.
 */
package com.NorviLin.payments.ui;

/** A payment provider's reading of its numeric error codes (per country plugin). */
public interface CountryErrorHelper {
    boolean isIncorrectPin(int errorCode);

    boolean isMaxPinRetries(int errorCode);

    boolean isMaxTransactionsReached(int errorCode);

    boolean isInsufficientBalance(int errorCode);

    boolean isIssuerMaxNum(int errorCode);

    boolean isIssuerMaxAmount(int errorCode);

    boolean isCreditLegErrorRefund(int errorCode);
}
