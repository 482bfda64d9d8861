/*
 * Checks runtime permissions against the app's context and gives a yes or no for contacts and for
 * location. The one instance is made under a lock on the class from AppComponent's context, which
 * must be set before the first getInstance call.
 */
package com.NorviLin.core;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/** Runtime permission checks against the app's context. */
public final class PermissionManager {
    private static volatile PermissionManager instance;
    private final Context context;

    private PermissionManager(Context context) {
        this.context = context;
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager(AppComponent.instance.context);
                }
            }
        }
        return instance;
    }

    public boolean hasContactsPermission() {
        return checkPermission(android.Manifest.permission.READ_CONTACTS) == 0;
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). */
    public int checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * Fine or coarse location is enough; the coarse check runs only when fine location is denied.
     */
    public boolean isLocationPermissionGranted() {
        return checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == 0
                || checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == 0;
    }
}
