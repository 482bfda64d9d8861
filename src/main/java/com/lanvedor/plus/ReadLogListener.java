/*
 * Copies the log through BackupHelper when the settings row is tapped.
 */
package com.lanvedor.plus;

import android.preference.Preference;

/** Copies the app log to the PLUS folder, where it can be read or sent. */
final class ReadLogListener implements Preference.OnPreferenceClickListener {

    final Utils utils;

    ReadLogListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        BackupHelper.backupLog(utils);
        // Returning true marks the click as handled.
        return true;
    }
}
