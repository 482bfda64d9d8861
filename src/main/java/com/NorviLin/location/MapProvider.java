/*
 * Gathers the map helpers: a singleton, conversion from a Google LatLng to the tiles engine's
 * GeoPoint, the rule that decides which device fixes LiveLocationManager sends, and the duration
 * picker that starts a share. The picker's rows are in the same order as SHARE_DURATIONS_MS, so
 * the tapped row index selects the duration.
 */
package com.NorviLin.location;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.support.v7.app.AlertDialog;

import com.NorviLin.R;
import com.NorviLin.core.Clock;
import com.NorviLin.jid.JidResolver;
import com.facebook.tiles.GeoPoint;
import com.google.android.gms.maps.model.LatLng;

/** The map backend of the app (the vendor tiles engine) and the live-location freshness rule. */
public final class MapProvider {
    /** A live-location point younger than this counts as recent. */
    static final long RECENT_MS = 60000L;
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * 15 minutes, 1 hour and 8 hours in milliseconds, e.g. 15 × 60000 = 900000; same order as the
     * dialog rows.
     */
    private static final long[] SHARE_DURATIONS_MS = {15 * 60000L, 60 * 60000L, 8 * 60 * 60000L};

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

    /** A fix counts when it is the first, 10 m or more away, or a minute or more newer than the last one. */
    public static boolean isSignificantChange(Location location, Location last) {
        // Either distance or age is enough: a fix 3 m away but 90 s newer counts, while one 3 m
        // away and 20 s newer does not.
        return last == null || location.distanceTo(last) >= 10f || location.getTime() - last.getTime() >= 60000L;
    }

    /** Asks how long to share (15 min, 1 h, 8 h), then shares the live location in the chat for that long. */
    public void startLocationSharing(Activity activity, String rawJid) {
        String[] choices = {activity.getString(R.string.live_location_share_15_minutes),
                activity.getString(R.string.live_location_share_1_hour), activity.getString(R.string.live_location_share_8_hours)};
        // which is the tapped row index, 0 to 2, used directly as the index into
        // SHARE_DURATIONS_MS.
        new AlertDialog.Builder(activity).setItems(choices, (dialog, which) -> LiveLocationManager.getInstance()
                .startSharing(JidResolver.getInstance().resolve(rawJid), SHARE_DURATIONS_MS[which])).show();
    }

    public boolean isRecent(long timestamp) {
        // With the clock at 100000, a point at 50000 is recent (50000 < 60000), and one at 30000
        // is not.
        return Clock.getInstance().now() - timestamp < RECENT_MS;
    }
}
