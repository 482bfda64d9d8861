/*
 * Thin layer over the system LocationManager: areLocationProvidersEnabled, requestUpdates and
 * removeUpdates manage live updates for one listener, and getLastLocation answers from cached
 * fixes. A missing location permission is logged rather than thrown.
 */
package com.NorviLin;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.lanvedor.util.Log;

/** The device's location providers: on/off state, updates and the newest last-known fix. */
public final class LocationCallbacks {
    private final LocationManager locationManager;

    public LocationCallbacks(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean areLocationProvidersEnabled() {
        // True when either GPS or network is on; other providers, such as passive, are not
        // checked.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Requests updates from the providers in the mask (1 GPS, 2 network) that are on: GPS every fastestMs,
     * network every minTimeMs.
     */
    public void requestUpdates(int providers, long minTimeMs, long fastestMs, LocationListener listener) {
        try {
            // With providers 3 both are requested, with 1 only GPS; a provider that is off is
            // skipped silently, so the listener may get nothing.
            if ((providers & 1) != 0 && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // A minimum distance of 0 means updates are paced by time alone; callbacks arrive
                // on the main thread.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, fastestMs, 0f, listener, Looper.getMainLooper());
            }
            if ((providers & 2) != 0 && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMs, 0f, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // A missing permission ends the request early; a provider already registered stays
            // registered.
            Log.w("location/request no permission " + e);
        }
    }

    public void removeUpdates(LocationListener listener) {
        locationManager.removeUpdates(listener);
    }

    /** The newest last-known fix of the enabled providers, or null. */
    public Location getLastLocation() {
        Location best = null;
        try {
            // Only enabled providers are asked; a fix with time 2000 beats one with time 1000,
            // whatever their accuracy.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.w("location/last no permission " + e);
        }
        return best;
    }
}
