/*
 * Process-wide holder, created lazily with double-checked locking, for the one StatusAd most
 * recently reported ready; each onAdReady call logs the ad and replaces the previous one.
 */
package com.NorviLin.ads;

import com.lanvedor.util.Log;

/** Holds the ad whose assets are ready, for the status playback to show between statuses. */
public final class AdNetworkState {
    /**
     * Declared volatile so that the double-checked creation publishes a fully built instance to
     * other threads.
     */
    private static volatile AdNetworkState instance;
    public volatile StatusAd readyAd;

    public static AdNetworkState getInstance() {
        if (instance == null) {
            synchronized (AdNetworkState.class) {
                if (instance == null) {
                    instance = new AdNetworkState();
                }
            }
        }
        return instance;
    }

    public void onAdReady(StatusAd ad) {
        Log.i("adnetworkstate/ready " + ad);
        this.readyAd = ad;
    }
}
