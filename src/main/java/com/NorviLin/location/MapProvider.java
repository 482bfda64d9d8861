package com.NorviLin.location;

import com.NorviLin.core.Clock;
import com.facebook.tiles.GeoPoint;
import com.google.android.gms.maps.model.LatLng;

/** The map backend of the app (the vendor tiles engine) and the live-location freshness rule. */
public final class MapProvider {
    /** A live-location point younger than this counts as recent. */
    static final long RECENT_MS = 60000L;

    private static volatile MapProvider instance;

    public static MapProvider getInstance() {
        if (instance == null) {
            synchronized (MapProvider.class) {
                if (instance == null) {
                    instance = new MapProvider();
                }
            }
        }
        return instance;
    }

    public static GeoPoint toFacebookLatLng(LatLng latLng) {
        return new GeoPoint(latLng.latitude, latLng.longitude);
    }

    public boolean isRecent(long timestamp) {
        return Clock.getInstance().now() - timestamp < RECENT_MS;
    }
}
