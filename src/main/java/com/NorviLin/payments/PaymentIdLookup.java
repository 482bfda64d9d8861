/*
 * Only a namespace for the Callback that PaymentIdLookupAction answers. On failure it passes
 * verified false, a null name and jid, and the error.
 */
package com.NorviLin.payments;

/** Verification of a payment handle (for example a UPI id). */
public final class PaymentIdLookup {
    public interface Callback {
        /** jid is the handle owner's account when it has one; blocked tells whether the server holds it blocked. */
        void onResult(boolean verified, String payeeName, String jid, boolean blocked, PaymentError error);
    }
}
