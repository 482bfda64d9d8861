/*
 * Decides whether incoming media downloads by itself, using three per-network masks read from the
 * preferences and choosing one by the current network. The masks are volatile, so a reload on one
 * thread is seen by shouldAutoDownload on another. The constructor loads them once, and
 * onSettingsChanged must be called again whenever the stored values change.
 */
package com.NorviLin;

import com.NorviLin.core.AbTestConfig;
import com.lanvedor.util.Log;
import com.lanvedor.util.NetworkState;

/** Which media kinds download by themselves on Wi-Fi, cellular and roaming: bit masks (1 image, 2 audio, 4 video, 8 document). */
public final class AutoDownloadSettings {
    private static volatile AutoDownloadSettings instance;
    private final AbTestConfig config;
    volatile int wifiMask;
    volatile int cellularMask;
    volatile int roamingMask;

    private AutoDownloadSettings(AbTestConfig config) {
        this.config = config;
        onSettingsChanged();
    }

    public static AutoDownloadSettings getInstance() {
        if (instance == null) {
            synchronized (AutoDownloadSettings.class) {
                if (instance == null) {
                    instance = new AutoDownloadSettings(AbTestConfig.getInstance());
                }
            }
        }
        return instance;
    }

    /** Reads the masks again after the data usage screen saved them. */
    public void onSettingsChanged() {
        // Defaults: Wi-Fi 15 allows all four kinds, cellular 1 allows images only, and roaming 0
        // allows nothing.
        wifiMask = config.preferences.getInt("autodownload_wifi_mask", 15);
        cellularMask = config.preferences.getInt("autodownload_cellular_mask", 1);
        roamingMask = config.preferences.getInt("autodownload_roaming_mask", 0);
        Log.i("autodownload/settings wifi=" + wifiMask + " cellular=" + cellularMask + " roaming=" + roamingMask);
    }

    /** Whether a received message of this media type (1 image, 2 audio, 3 video, 9 document) downloads by itself on the network up now. */
    public boolean shouldAutoDownload(byte mediaType) {
        NetworkState network = NetworkState.getInstance();
        // With no connection nothing downloads, whatever the masks say.
        if (!network.isConnected()) {
            return false;
        }
        // Roaming wins over metered, and any unmetered connection uses the Wi-Fi mask. On cellular
        // with the default mask 1, an image gives 1 & 1, true, while a video gives 1 & 4 = 0,
        // false.
        int mask = network.isRoaming() ? roamingMask : network.isMetered() ? cellularMask : wifiMask;
        // Type codes differ from bit values: type 3 uses bit 4 and type 9 uses bit 8, and any
        // other type never downloads by itself.
        switch (mediaType) {
            case 1:
                return (mask & 1) != 0;
            case 2:
                return (mask & 2) != 0;
            case 3:
                return (mask & 4) != 0;
            case 9:
                return (mask & 8) != 0;
            default:
                return false;
        }
    }
}
