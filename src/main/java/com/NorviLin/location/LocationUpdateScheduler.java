/*
 * Holds the shared sets of chats being stopped or shared, and the queue that carries subscription
 * requests. Both sets are plain HashSets, guarded by lock, which schedule and LiveLocationManager
 * both take before touching them.
 */
package com.NorviLin.location;

import com.NorviLin.jid.JidResolver;

import java.util.HashSet;
import java.util.Set;

/** Subscriptions to chats' live locations: what is asked of the server, and which stops are still pending. */
public final class LocationUpdateScheduler {
    private static volatile LocationUpdateScheduler instance;
    /**
     * Lock for both sets and for schedule; hold it for every access, since the sets are not
     * thread-safe.
     */
    public final Object lock = new Object();
    /** Chats whose subscription stop is waiting to be sent. */
    public final Set<String> pendingStops = new HashSet<>();
    /** Chats this device shares its own location with: their subscription stays. */
    public final Set<String> sharingRawIds = new HashSet<>();
    public final LocationRequestQueue requestQueue = new LocationRequestQueue();
    public final JidResolver jidResolver;

    LocationUpdateScheduler(JidResolver jidResolver) {
        this.jidResolver = jidResolver;
    }

    public static LocationUpdateScheduler getInstance() {
        if (instance == null) {
            synchronized (LocationUpdateScheduler.class) {
                if (instance == null) {
                    instance = new LocationUpdateScheduler(JidResolver.getInstance());
                }
            }
        }
        return instance;
    }

    /** Queues a subscription to the chat's live locations, replacing a pending stop. */
    public void schedule(String rawId, LocationRequestQueue.RefreshCallback callback) {
        synchronized (lock) {
            // Clearing the pending stop before queuing the subscription means the chat is no
            // longer marked as stopping once a new subscription is on its way.
            pendingStops.remove(rawId);
            requestQueue.add(callback);
        }
    }
}
