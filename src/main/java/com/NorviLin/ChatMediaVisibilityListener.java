/*
 * Writes the gallery-visibility checkbox state into the individual_chat_defaults settings entry
 * whenever the checkbox preference is clicked.
 */
package com.NorviLin;

import android.preference.Preference;

import com.NorviLin.preference.WaCheckBoxPreference;
import com.lanvedor.util.Log;

final class ChatMediaVisibilityListener
implements Preference.OnPreferenceClickListener {
    private final SettingsChat chatSettings;
    /**
     * The checkbox whose state is read; it is passed in, not taken from the clicked preference.
     */
    private final WaCheckBoxPreference checkBox;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsChat settingsChat = this.chatSettings;
        WaCheckBoxPreference waCheckBoxPreference = this.checkBox;
        Log.i("mediavisibility/show media in gallery " + waCheckBoxPreference.isChecked());
        ChatPreferenceStore chatPreferenceStore = settingsChat.chatPreferenceStore;
        // A checked box maps to 2 and an unchecked one to 1.
        int visibility = waCheckBoxPreference.isChecked() ? 2 : 1;
        ChatPreferenceStore.ChatSettingsEntry chatSettingsEntry = ChatPreferenceStore.getChatSettings(chatPreferenceStore, "individual_chat_defaults");
        // Saves only on change: if the stored entry already holds 2 and the box is checked,
        // nothing is written.
        if (visibility != chatSettingsEntry.mediaVisibility) {
            chatSettingsEntry.mediaVisibility = visibility;
            chatPreferenceStore.save(chatSettingsEntry);
        }
        // Returns true whether or not a save happened.
        return true;
    }

    ChatMediaVisibilityListener(SettingsChat settingsChat, WaCheckBoxPreference waCheckBoxPreference) {
        this.chatSettings = settingsChat;
        this.checkBox = waCheckBoxPreference;
    }
}
