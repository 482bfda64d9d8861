/*
 * Delegates a preference click to SettingsHelp.openFaq and returns its boolean as the
 * click-handled result.
 */
package com.NorviLin;

import android.preference.Preference;

final class HelpPreferenceCListener
implements Preference.OnPreferenceClickListener {
    private final SettingsHelp helpSettings;

    HelpPreferenceCListener(SettingsHelp settingsHelp) {
        this.helpSettings = settingsHelp;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return this.helpSettings.openFaq();
    }
}
