/*
 * Starts the background data backup through Utils.startPrefsTask when the row is tapped.
 */
package com.lanvedor.plus;

import android.preference.Preference;

/** Saves the whole app data folder in the background (PrefsAsyncTask). */
final class SaveWhatsAppPrefsListener implements Preference.OnPreferenceClickListener {

    final Utils utils;

    SaveWhatsAppPrefsListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Utils.startPrefsTask(utils);
        // True marks the click handled; the copy itself continues in the background.
        return true;
    }
}
