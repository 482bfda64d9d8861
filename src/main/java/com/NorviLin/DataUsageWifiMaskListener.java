/*
 * Stores the Wi-Fi auto-download selection as an int under autodownload_wifi_mask in abTestConfig,
 * then tells the media download manager that settings changed.
 */
package com.NorviLin;

import android.preference.Preference;

import com.NorviLin.core.AbTestConfig;

final class DataUsageWifiMaskListener
implements Preference.OnPreferenceChangeListener {
    private final SettingsDataUsage dataUsageSettings;

    DataUsageWifiMaskListener(SettingsDataUsage dataUsageSettings) {
        this.dataUsageSettings = dataUsageSettings;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object) {
        SettingsDataUsage settingsDataUsage = this.dataUsageSettings;
        AbTestConfig abTestConfig = settingsDataUsage.abTestConfig;
        // toMask folds the selected entries passed as the new value into one int.
        int mask = SettingsDataUsage.toMask((CharSequence[])object);
        abTestConfig.edit().putInt("autodownload_wifi_mask", mask).apply();
        settingsDataUsage.mediaDownloadManager.onSettingsChanged();
        // Returning true lets the preference keep the new selection.
        return true;
    }
}
