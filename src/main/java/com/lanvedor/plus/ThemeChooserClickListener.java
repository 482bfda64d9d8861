/*
 * Opens the theme list screen through Utils when the row is tapped.
 */
package com.lanvedor.plus;

import android.preference.Preference;

/** Opens the theme chooser; its result (request 8463, extra "reboot") comes back to Utils. */
final class ThemeChooserClickListener implements Preference.OnPreferenceClickListener {

    final Utils utils;

    ThemeChooserClickListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The screen is opened from the settings activity, which receives its result.
        Utils.openCustomizedListView(utils);
        return true;
    }
}
