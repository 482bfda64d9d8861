/*
 * Passes a server list of methods to PaymentMethodStore.write, stamped with the current clock
 * time, after logging how many there are.
 */
package com.NorviLin.data.payments;

import com.NorviLin.core.Clock;
import com.lanvedor.util.Log;

import java.util.List;

/** Applies the method lists the server answers with to the store, stamped with their arrival. */
public final class PaymentMethodSyncer {
    private final Clock clock;
    private final PaymentMethodStore store;

    public PaymentMethodSyncer(Clock clock, PaymentMethodStore store) {
        this.clock = clock;
        this.store = store;
    }

    /** An empty list means the account has no methods left. */
    public void sync(List<PaymentMethod> methods) {
        Log.i("PAY: PaymentMethodSyncer sync " + methods.size() + " methods");
        // The clock time becomes the rows' timestamp, which is what orders getMethods newest
        // first.
        this.store.write(methods, this.clock.now());
    }
}
