package com.NorviLin.payments;

/**
 * Holds one TransactionActions$1 state for later use.
 */
public final class CallbackHolder {
    public final TransactionActions$1 state;

    CallbackHolder(TransactionActions$1 state) {
        this.state = state;
    }
}
