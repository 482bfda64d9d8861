/*
 * Logs event 9 with no payload through the help screen's event logger, then opens About; returns
 * true to mark the click handled.
 */
package com.NorviLin;

import android.content.Intent;
import android.preference.Preference;

final class HelpAboutListener
implements Preference.OnPreferenceClickListener {
    private final SettingsHelp helpSettings;

    HelpAboutListener(SettingsHelp settingsHelp) {
        this.helpSettings = settingsHelp;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.helpSettings.eventLogger.log(9, null);
        this.helpSettings.startActivity(new Intent(this.helpSettings, About.class));
        return true;
    }
}
