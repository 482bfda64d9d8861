/*
 * Stores the cellular auto-download selection as an int under autodownload_cellular_mask, then
 * tells the media download manager that settings changed.
 */
package com.NorviLin;

import android.preference.Preference;

final class DataUsageCellularMaskListener
implements Preference.OnPreferenceChangeListener {
    private final SettingsDataUsage dataUsageSettings;

    DataUsageCellularMaskListener(SettingsDataUsage dataUsageSettings) {
        this.dataUsageSettings = dataUsageSettings;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object) {
        SettingsDataUsage settingsDataUsage = this.dataUsageSettings;
        // The new value arrives as the selected entries, which toMask folds into one int.
        int mask = SettingsDataUsage.toMask((CharSequence[])object);
        settingsDataUsage.abTestConfig.edit().putInt("autodownload_cellular_mask", mask).apply();
        settingsDataUsage.mediaDownloadManager.onSettingsChanged();
        return true;
    }
}
