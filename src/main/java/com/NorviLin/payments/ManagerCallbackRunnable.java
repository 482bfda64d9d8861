/*
 * Runnable that, when run, passes its captured PaymentConnectivityManager to that manager's own
 * connectivityTracker.notifyCallback.
 */
package com.NorviLin.payments;

final class ManagerCallbackRunnable implements Runnable {
    private final PaymentConnectivityManager manager;

    ManagerCallbackRunnable(PaymentConnectivityManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        PaymentConnectivityManager m = this.manager;
        m.connectivityTracker.notifyCallback(m);
    }
}
