/*
 * Delegates a preference click to SettingsHelp.openTermsAndPrivacy and returns its boolean as the
 * click-handled result.
 */
package com.NorviLin;

import android.preference.Preference;

final class HelpPreferenceAListener
implements Preference.OnPreferenceClickListener {
    private final SettingsHelp helpSettings;

    HelpPreferenceAListener(SettingsHelp settingsHelp) {
        this.helpSettings = settingsHelp;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return this.helpSettings.openTermsAndPrivacy();
    }
}
