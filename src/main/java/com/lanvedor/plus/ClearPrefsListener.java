/*
 * Clears every entry of the Utils preferences file, deletes the wallpaper files, refreshes the
 * launcher icon and then shows the confirm dialog, in that order.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.preference.Preference;

/** Resets the mod settings and wallpaper; the defaults come back with the restart it offers. */
final class ClearPrefsListener implements Preference.OnPreferenceClickListener {

    final Utils utils;

    ClearPrefsListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // commit writes synchronously, so the clear has finished before the later steps run.
        utils.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().clear().commit();
        BackupHelper.deleteWallpaperFiles(utils);
        Utils.refreshLauncherIcon(utils);
        BackupHelper.showConfirmDialog(utils);
        return true;
    }
}
