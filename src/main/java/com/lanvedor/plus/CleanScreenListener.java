/*
 * Holds the Utils screen and, on a preference click, asks Utils.showClearDataDialog to show its
 * dialog.
 */
package com.lanvedor.plus;

import android.preference.Preference;

/** Opening the clean files screen also shows what there is to clean. */
final class CleanScreenListener implements Preference.OnPreferenceClickListener {

    final Utils utils;

    CleanScreenListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Utils.showClearDataDialog(utils);
        // Returning false leaves the click unhandled, so the preference still opens its own
        // screen.
        return false;
    }
}
