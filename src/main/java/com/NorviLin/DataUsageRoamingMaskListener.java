/*
 * Saves the roaming auto-download selection as an int mask, notifies the media download manager,
 * and may show a follow-up dialog.
 */
package com.NorviLin;

import android.preference.Preference;

final class DataUsageRoamingMaskListener
implements Preference.OnPreferenceChangeListener {
    private final SettingsDataUsage dataUsageSettings;

    DataUsageRoamingMaskListener(SettingsDataUsage dataUsageSettings) {
        this.dataUsageSettings = dataUsageSettings;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object) {
        SettingsDataUsage settingsDataUsage = this.dataUsageSettings;
        int mask = SettingsDataUsage.toMask((CharSequence[])object);
        settingsDataUsage.abTestConfig.edit().putInt("autodownload_roaming_mask", mask).apply();
        settingsDataUsage.mediaDownloadManager.onSettingsChanged();
        // Dialog 1 appears only when bit value 4 is in the mask: mask 5 shows it, mask 3 does not.
        if ((mask & 4) != 0) {
            ActivityDialogs.showDialog(settingsDataUsage, 1);
        }
        return true;
    }
}
