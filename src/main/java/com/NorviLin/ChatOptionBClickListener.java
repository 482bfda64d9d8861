/*
 * Delegates a preference click to SettingsChat.openChatBackup, whose boolean becomes the
 * click-handled result given back to the preference framework.
 */
package com.NorviLin;

import android.preference.Preference;

final class ChatOptionBClickListener
implements Preference.OnPreferenceClickListener {
    private final SettingsChat chatSettings;

    ChatOptionBClickListener(SettingsChat settingsChat) {
        this.chatSettings = settingsChat;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return this.chatSettings.openChatBackup();
    }
}
