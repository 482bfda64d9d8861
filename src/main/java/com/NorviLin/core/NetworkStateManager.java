/*
 * Answers whether the device has a connected network now and whether airplane mode is on. The one
 * instance is made on the first getInstance call from AppComponent's context, so
 * AppComponent.instance must be set by then.
 */
package com.NorviLin.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/** Whether the device has a network connection now, and whether airplane mode is why not. */
public final class NetworkStateManager {
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile NetworkStateManager instance;
    private final Context context;

    private NetworkStateManager(Context context) {
        this.context = context;
    }

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager(AppComponent.instance.context);
                }
            }
        }
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as not
        // connected.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isAvailable() {
        return isConnected();
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
