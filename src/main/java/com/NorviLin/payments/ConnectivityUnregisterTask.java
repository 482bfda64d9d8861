/*
 * Registers the manager as a listener on its connectivity tracker when run. start posts this to
 * the manager's MessageWorker instead of registering directly while holding the manager's lock.
 */
package com.NorviLin.payments;

final class ConnectivityUnregisterTask implements Runnable {
    private final PaymentConnectivityManager connectivityManager;

    ConnectivityUnregisterTask(PaymentConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public final void run() {
        PaymentConnectivityManager manager = this.connectivityManager;
        manager.connectivityTracker.addListener(manager);
    }
}
