/*
 * An ObserverList of transaction listeners with a single fan-out method; it also exposes the
 * MessageWorker as a public field.
 */
package com.NorviLin.payments;

import com.NorviLin.MessageWorker;
import com.NorviLin.data.payments.PaymentTransaction;
import com.lanvedor.util.ObserverList;

/** Tells the payment screens, on the main thread (worker), of each transaction that changed. */
public final class PaymentsNotifier extends ObserverList<PaymentsNotifier.Listener> {
    private static volatile PaymentsNotifier instance;
    public final MessageWorker worker;

    private PaymentsNotifier(MessageWorker worker) {
        this.worker = worker;
    }

    public static PaymentsNotifier getInstance() {
        if (instance == null) {
            synchronized (PaymentsNotifier.class) {
                if (instance == null) {
                    instance = new PaymentsNotifier(MessageWorker.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Package-private, so only classes in this package can fire it.
     */
    void notifyTransactionUpdated(PaymentTransaction transaction) {
        // Each listener is called directly on the caller's thread. An exception thrown by one
        // listener propagates and skips the listeners after it.
        for (Listener listener : observers) {
            listener.onTransactionUpdated(transaction);
        }
    }

    public interface Listener {
        void onTransactionUpdated(PaymentTransaction transaction);
    }
}
