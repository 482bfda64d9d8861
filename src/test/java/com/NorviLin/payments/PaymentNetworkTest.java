/*
 * Checks the request table in PaymentNetwork. An answer is routed to the callback stored with its
 * id, or to the registered fallback when there is none. A cash-in transaction stays the ongoing
 * cash-in until updateTransaction is called for it. Recorder logs each call as a string, so the
 * kind and order of calls can be compared as text.
 */
package com.NorviLin.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.NorviLin.data.payments.PaymentMethod;
import com.NorviLin.data.payments.PaymentTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentNetworkTest {
    private static final class Recorder implements PaymentNetwork.Callback {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onResponse(PaymentResponse response) {
            seen.add("response " + response.success);
        }

        @Override
        public void onError(PaymentError error) {
            seen.add("error " + error.code);
        }

        @Override
        public void onFailure(PaymentError error) {
            seen.add("failure " + error.code);
        }
    }

    @Test
    public void answersFindTheirRequestAndACashInHoldsItsSlotUntilAnswered() {
        PaymentNetwork network = PaymentNetwork.instance;
        // The instance is shared across tests, so clear drops requests left by earlier ones.
        network.clear();
        Recorder methodCallback = new Recorder();
        Recorder fallback = new Recorder();
        PaymentMethod card = new PaymentMethod(2, "card-1", null);
        network.addMethodRequest("m1", card, methodCallback);
        PaymentTransaction cashIn = PaymentTransaction.create(PaymentNetwork.TYPE_CASH_IN, 301, "me", "me", null, null, -1L, null, "52", null);
        // The cash-in is stored with a null callback, so its error below is expected at the
        // fallback registered next.
        network.addTransactionRequest("c1", cashIn, null);
        network.register(fallback);

        assertSame(card, network.getAttributes("m1"));
        // A TransactionListResult reaches methodCallback as onResponse with success true, not as
        // an error.
        network.getCallback("m1").onResult(new TransactionListResult());
        network.getCallback("c1").onError(new PaymentError((byte) 6));
        assertEquals("[response true]", methodCallback.seen.toString());
        assertEquals("[error 6]", fallback.seen.toString());

        assertSame(cashIn, network.getOngoingCashIn());
        assertNull(network.getCurrentCashOut());
        // Updating the cash-in releases its slot, but the request entries stay, so hasCallbacks
        // remains true until clear.
        network.updateTransaction("srv-1", cashIn, null);
        assertNull(network.getOngoingCashIn());
        assertTrue(network.hasCallbacks());
        network.clear();
        assertFalse(network.hasCallbacks());
    }
}
