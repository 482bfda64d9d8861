package com.NorviLin.payments;

/**
 * Holds one TransactionDeclineRequest state for later use.
 */
public final class CallbackHolder {
    public final TransactionDeclineRequest state;

    CallbackHolder(TransactionDeclineRequest state) {
        this.state = state;
    }
}
