/*
 * Decides whether status ad features are on, based on the app's ad refresh interval and the
 * current network. One lazily built singleton wraps the AppConfig and NetworkState singletons.
 */
package com.NorviLin.ads;

import com.NorviLin.AppConfig;
import com.lanvedor.util.NetworkState;

public class StatusAdGate {
    private final AppConfig settings;
    private final NetworkState network;

    private static volatile StatusAdGate instance;

    private StatusAdGate(AppConfig settings, NetworkState network) {
        this.settings = settings;
        this.network = network;
    }

    /**
     * Double-checked locking; the volatile field makes the fully built gate visible to other
     * threads.
     */
    public static StatusAdGate getInstance() {
        if(instance == null) {
            synchronized (StatusAdGate.class) {
                if(instance == null) {
                    instance = new StatusAdGate(AppConfig.getInstance(), NetworkState.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 (off) when the configured interval is 0 or the network is metered or roaming, and
     * otherwise the interval. Example: 3600 on an unmetered, non-roaming network gives 3600, while
     * roaming gives 0.
     */
    public final int getRefreshInterval() {
        int adRefreshInterval = AppConfig.getAdRefreshInterval();
        return adRefreshInterval == 0 ? 0 : isRestricted() ? 0 : AppConfig.getAdRefreshInterval();
    }

    /**
     * getState, isRequestAllowed and isEnabled all derive from this one value.
     */
    public final int getState() {
        return getRefreshInterval();
    }

    public final boolean isRequestAllowed() {
        return isEnabled();
    }

    public final boolean isEnabled() {
        return getRefreshInterval() != 0;
    }

    public final boolean isRestricted() {
        boolean metered = network.isMetered();
        boolean roaming = network.isRoaming();
        return metered || roaming;
    }
}
