/*
 * Opens SettingsNetworkUsage from the data usage screen when the preference is clicked.
 */
package com.NorviLin;

import android.content.Intent;
import android.preference.Preference;

final class DataUsageNetworkListener
implements Preference.OnPreferenceClickListener {
    private final SettingsDataUsage dataUsageSettings;

    DataUsageNetworkListener(SettingsDataUsage dataUsageSettings) {
        this.dataUsageSettings = dataUsageSettings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.dataUsageSettings.startActivity(new Intent(this.dataUsageSettings, SettingsNetworkUsage.class));
        // Returns false, so the click is not reported as handled even though the activity was
        // started.
        return false;
    }
}
