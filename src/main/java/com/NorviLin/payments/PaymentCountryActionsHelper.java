/*
 * Only holds the PaymentRequestHandler that a country's actions send through. It is set once at
 * construction and never changes.
 */
package com.NorviLin.payments;

/** A country plugin's actions (payment-id lookup, ...) and the request handler they send through. */
public final class PaymentCountryActionsHelper {
    public final PaymentRequestHandler requestHandler;

    public PaymentCountryActionsHelper(PaymentRequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }
}
