/*
 * Opens SettingsGoogleDrive from the chat settings screen when the preference is clicked, and
 * returns true to report the click as handled to the preference framework.
 */
package com.NorviLin;

import android.content.Intent;
import android.preference.Preference;

import com.NorviLin.gdrive.SettingsGoogleDrive;

final class ChatGoogleDriveListener
implements Preference.OnPreferenceClickListener {
    private final SettingsChat chatSettings;

    ChatGoogleDriveListener(SettingsChat settingsChat) {
        this.chatSettings = settingsChat;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.chatSettings.startActivity(new Intent(this.chatSettings, SettingsGoogleDrive.class));
        return true;
    }
}
