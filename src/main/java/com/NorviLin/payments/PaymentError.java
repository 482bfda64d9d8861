/*
 * Mutable holder filled in by whoever parses the failure. toString prints all three fields for the
 * PAY: log lines that include an error.
 */
package com.NorviLin.payments;

/** A failed payment request: the server's error code and text, and the action it was for. */
public final class PaymentError {
    public int code;
    public String text;
    public String action;

    public PaymentError() {
    }

    public PaymentError(byte code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "PaymentError{code=" + code + " text=" + text + " action=" + action + "}";
    }
}
