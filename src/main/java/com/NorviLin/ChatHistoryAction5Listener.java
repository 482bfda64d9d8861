/*
 * Shows dialog id 5 on the chat history screen through ActivityDialogs when the preference is
 * clicked, and returns true to report the click handled.
 */
package com.NorviLin;

import android.preference.Preference;

final class ChatHistoryAction5Listener
implements Preference.OnPreferenceClickListener {
    private final SettingsChatHistory historySettings;

    ChatHistoryAction5Listener(SettingsChatHistory settingsChatHistory) {
        this.historySettings = settingsChatHistory;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ActivityDialogs.showDialog(this.historySettings, 5);
        return true;
    }
}
