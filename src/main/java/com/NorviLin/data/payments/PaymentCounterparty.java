/*
 * Wraps a jid so that two transactions can be matched by their other party, with equality and
 * hashing that both accept null.
 */
package com.NorviLin.data.payments;

import android.text.TextUtils;

/**
 * The other party of a transaction, seen from the own account: a request and the transfer that
 * fulfils it have equal counterparties.
 */
public final class PaymentCounterparty {
    final String jid;

    PaymentCounterparty(String jid) {
        this.jid = jid;
    }

    @Override
    public boolean equals(Object o) {
        // Two null jids are equal and both hash to 0, which keeps equals and hashCode consistent.
        return o instanceof PaymentCounterparty && TextUtils.equals(jid, ((PaymentCounterparty) o).jid);
    }

    @Override
    public int hashCode() {
        return jid == null ? 0 : jid.hashCode();
    }
}
