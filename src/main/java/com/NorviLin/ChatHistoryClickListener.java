/*
 * Opens the SettingsChatHistory screen from chat settings on a preference click; returning true
 * tells the preference framework the click was handled.
 */
package com.NorviLin;

import android.content.Intent;
import android.preference.Preference;

final class ChatHistoryClickListener
implements Preference.OnPreferenceClickListener {
    private final SettingsChat chatSettings;

    ChatHistoryClickListener(SettingsChat chatSettings) {
        this.chatSettings = chatSettings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.chatSettings.startActivity(new Intent(this.chatSettings, SettingsChatHistory.class));
        return true;
    }
}
