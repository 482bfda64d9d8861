/*
 * Lazily creates one process-wide object over the system ConnectivityManager. It asks about the
 * active network afresh on every call and caches nothing.
 */
package com.lanvedor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.NorviLin.core.AppComponent;

/** The device's active network: whether it is up, paid by the amount (metered) or roaming. */
public final class NetworkState {
    private static volatile NetworkState instance;
    private final ConnectivityManager connectivity;

    private NetworkState(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkState getInstance() {
        // Double-checked locking on the volatile field creates the instance once;
        // AppComponent.instance.context must be set by the first call.
        if (instance == null) {
            synchronized (NetworkState.class) {
                if (instance == null) {
                    instance = new NetworkState(AppComponent.instance.context);
                }
            }
        }
        return instance;
    }

    public boolean isConnected() {
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network counts as disconnected here, and as not roaming in isRoaming.
        return network != null && network.isConnected();
    }

    public boolean isMetered() {
        return connectivity.isActiveNetworkMetered();
    }

    public boolean isRoaming() {
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isRoaming();
    }
}
