/*
 * Dialog button handler that opens the system location-source settings screen through the owning
 * map's activity, so the user can turn location on.
 */
package com.NorviLin.location;

import android.content.DialogInterface;
import android.content.Intent;

/** "GPS required" dialog: opens the system location settings. */
final class GpsSettingsClickListener implements DialogInterface.OnClickListener {
    private final LiveLocationMapBase owner;

    GpsSettingsClickListener(LiveLocationMapBase owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
