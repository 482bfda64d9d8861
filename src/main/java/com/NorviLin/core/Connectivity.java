/*
 * Singleton observer list that starts watching the system's default network when the first
 * listener registers. It then turns each available or lost callback into a ConnectivityEvent sent
 * to every registered listener.
 */
package com.NorviLin.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.NorviLin.network.ConnectivityEvent;
import com.lanvedor.util.ObserverList;

/** Tells listeners when the device's default network comes or goes. */
public final class Connectivity extends ObserverList<Connectivity.Listener> {
    public static final Connectivity instance = new Connectivity();
    private boolean watching;

    public interface Listener {
        void onConnectivityChanged(ConnectivityEvent event);
    }

    private Connectivity() {
    }

    @Override
    public synchronized void register(Listener listener) {
        super.register(listener);
        // The system callback is registered only once, however many listeners come, and it stays
        // registered after listeners leave.
        if (!this.watching) {
            this.watching = true;
            ConnectivityManager manager = (ConnectivityManager) AppComponent.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    notifyChanged(true);
                }

                @Override
                public void onLost(Network network) {
                    notifyChanged(false);
                }
            });
        }
    }

    /** Removes the listener (the name its callers use). */
    public void notifyCallback(Listener listener) {
        unregister(listener);
    }

    void notifyChanged(boolean connected) {
        // One event object is shared by all listeners for this change.
        ConnectivityEvent event = new ConnectivityEvent(connected);
        for (Listener listener : this.observers) {
            listener.onConnectivityChanged(event);
        }
    }
}
