/*
 * Writes the settings file and the wallpaper into the save folder when the row is tapped.
 */
package com.lanvedor.plus;

import android.preference.Preference;

/** Saves the mod settings and the chat wallpaper to the saved_pref folder (see Utils.getSavedPrefFile). */
final class SaveTempListener implements Preference.OnPreferenceClickListener {

    final Utils utils;

    SaveTempListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The same file name serves as both source and target name.
        BackupHelper.backupPrefs(utils, "com.NorviLin_utils.xml", "com.NorviLin_utils.xml", true);
        // The wallpaper is saved after the settings, under the same base name.
        BackupHelper.backupWallpaper(utils, "com.NorviLin_utils", true);
        return true;
    }
}
