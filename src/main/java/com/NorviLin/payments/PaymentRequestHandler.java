/*
 * Holds the PaymentsActionManager that the country actions reach through its public field. The
 * Callback separates a request that failed from an answer that reported an error.
 */
package com.NorviLin.payments;

/** Sends a country's payment requests over the payments connection and reports how they ended. */
public final class PaymentRequestHandler {
    public interface Callback {
        void onResponseSuccess(PaymentResponse response);

        void onRequestError(PaymentError error);

        void onResponseError(PaymentError error);
    }

    public final PaymentsActionManager actions;

    public PaymentRequestHandler(PaymentsActionManager actions) {
        this.actions = actions;
    }
}
