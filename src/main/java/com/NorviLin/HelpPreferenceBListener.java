/*
 * Delegates a preference click to SettingsHelp.openContactUs and returns its boolean as the
 * click-handled result.
 */
package com.NorviLin;

import android.preference.Preference;

final class HelpPreferenceBListener
implements Preference.OnPreferenceClickListener {
    private final SettingsHelp helpSettings;

    HelpPreferenceBListener(SettingsHelp settingsHelp) {
        this.helpSettings = settingsHelp;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return this.helpSettings.openContactUs();
    }
}
