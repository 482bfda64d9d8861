/*
 * Tracks the device's best known location through the platform LocationManager and reports each
 * accepted fix to an optional callback. setActive checks runtime permissions and then starts
 * updates through requestLocation or stops them. requestLocation seeds lastLocation from the
 * providers' cached fixes and registers this object for live updates. Every candidate, cached or
 * live, passes through isBetterLocation before it replaces lastLocation.
 */
package com.facebook.maps.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.facebook.maps.tiles.MapView;
import com.facebook.maps.tiles.overlay.diagnostics.Diagnostics;

import java.util.List;

public final class LocationTracker implements LocationListener {

    private final LocationManager locationManager;

    public Location lastLocation;
    public MapView.LocationCallback listener;
    private final Context context;
    private LocationTracker owner;
    public boolean wantsUpdates;

    private static final String[] locationPermissions = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    public LocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE
        );
    }

    public final void requestLocation() {
        Location bestResult = lastLocation;
        List<String> providers = locationManager.getProviders(true);
        if (providers != null) {
            for (String provider : providers) {
                Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                if (isBetterLocation(lastKnownLocation, bestResult)) {
                    bestResult = lastKnownLocation;
                }
            }
        }
        // A candidate older than 7200000 ms (two hours) is dropped and lastLocation is cleared, so
        // a stale cached fix is never reported.
        if (bestResult != null && System.currentTimeMillis() - bestResult.getTime() < 7200000) {
            lastLocation = bestResult;
            if (listener != null) {
                listener.onLocationUpdate(lastLocation);
            }
        } else {
            lastLocation = null;
        }

        // Registers twice: once with the best enabled fine-accuracy provider and once with the
        // best coarse one, each asking for updates every 50 ms with no minimum distance. Each call
        // is wrapped on its own, so if one fails, for example because no provider matches, the
        // other can still register.
        Criteria criteria = new Criteria();
        try {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            locationManager.requestLocationUpdates(
                    locationManager.getBestProvider(criteria, true), 50L, 0.0f, this
            );
        } catch (Exception ignored) {
        }
        try {
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            locationManager.requestLocationUpdates(
                    locationManager.getBestProvider(criteria, true), 50L, 0.0f, this
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns location updates on or off.
     * Must also have sufficient permissions on API 23+.
     */
    public final void setActive(boolean active) {
        // owner is set to this on the first call, and every later start or stop goes through it.
        if (owner == null) {
            owner = this;
        }

        wantsUpdates = active;
        // From API 23 both the coarse and the fine permission must be granted; otherwise the call
        // ends without starting updates.
        if (active && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (context.checkSelfPermission(locationPermissions[0]) != PackageManager.PERMISSION_GRANTED ||
                        context.checkSelfPermission(locationPermissions[1]) != PackageManager.PERMISSION_GRANTED)) {
            // Requesting a permission needs an Activity context and a PermissionHelper; without
            // either, the missing permission is only counted in Diagnostics.
            if (!(context instanceof Activity)) {
                Diagnostics.missingLocationPermission.increment();
                return;
            }
            if (PermissionHelper.instance == null) {
                Diagnostics.missingLocationPermission.increment();
                return;
            }
            // The callback clears wantsUpdates when the permission is refused and does nothing on
            // a grant, so updates start only from a later setActive(true).
            PermissionHelper.instance.requestPermissions((Activity) context, locationPermissions, 999, new PermissionHelper.Callback() {
                @Override
                public final void onResult(int result, String permission) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        owner.wantsUpdates = false;
                    }
                }
            });
            return;
        }
        if (wantsUpdates) {
            owner.requestLocation();
        } else {
            owner.stopUpdates();
        }
    }

    /**
     * A fix more than two minutes newer always wins and one more than two minutes older always
     * loses. Inside that window a fix wins if its accuracy radius is no larger than the current
     * one. It also wins if it is newer, at most 200 worse and from the same provider. Example: a
     * fix 30 s newer with accuracy 50 against 20 from the same provider gives a delta of 30, so it
     * wins; from another provider it loses.
     */
    static boolean isBetterLocation(Location location, Location currentBest) {
        if (location == null) {
            return false;
        }
        if (currentBest == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBest.getTime();
        if (timeDelta > 120000) {
            return true;
        }
        if (timeDelta < -120000) {
            return false;
        }
        boolean isFresh = timeDelta > 0;
        // The difference is truncated toward zero, so a fix less than one unit worse still counts
        // as just as accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBest.getAccuracy());
        boolean isAsAccurate = accuracyDelta <= 0;
        boolean isMuchLessAccurate = accuracyDelta > 200;
        String provider = location.getProvider();
        String otherProvider = currentBest.getProvider();
        boolean sameProvider = provider == null ? otherProvider == null : provider.equals(otherProvider);
        return isAsAccurate || isFresh && !isMuchLessAccurate && sameProvider;
    }

    public final void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Once requestLocation has cleared a stale lastLocation, any non-null live fix is
        // accepted.
        if (isBetterLocation(location, this.lastLocation)) {
            this.lastLocation = location;
            if (listener != null) {
                listener.onLocationUpdate(this.lastLocation);
            }
        }
    }

    @Override
    public final void onProviderDisabled(String s) {
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {
    }
}
