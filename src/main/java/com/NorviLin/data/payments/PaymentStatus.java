/*
 * Holds only the status code that means unknown, a value that merge and shouldUpdate ignore.
 */
package com.NorviLin.data.payments;

/**
 * Transaction status codes. Requests use 11 to 19, the receiving side of a transfer 101 to 107 and
 * the sending side 401 to 412; cash-in and cash-out start at 301.
 */
public final class PaymentStatus {
    /** No status known yet. */
    public static final int UNSET = 0;

    private PaymentStatus() {
    }
}
