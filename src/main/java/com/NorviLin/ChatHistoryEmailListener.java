/*
 * Handles the email-history preference: if the history screen's storage is unavailable it shows a
 * message, otherwise it opens ContactPicker and waits for a result.
 */
package com.NorviLin;

import android.content.Intent;
import android.preference.Preference;

import com.NorviLin.core.MediaStorage;

final class ChatHistoryEmailListener
implements Preference.OnPreferenceClickListener {
    private final SettingsChatHistory historySettings;

    ChatHistoryEmailListener(SettingsChatHistory settingsChatHistory) {
        this.historySettings = settingsChatHistory;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (this.historySettings.storage.isUnavailable()) {
            SettingsChatHistory settingsChatHistory = this.historySettings;
            // The message depends on whether storage is removable: need_sd_card if it is, the
            // shared-storage variant if not.
            int messageId = MediaStorage.isStorageRemovable() ? R.string.need_sd_card : R.string.need_sd_card_shared_storage;
            settingsChatHistory.showMessage(messageId);
        } else {
            Intent intent = new Intent(this.historySettings, ContactPicker.class);
            intent.putExtra("email_history", true);
            // Request code 10 identifies this pick when the result returns to the history
            // activity.
            this.historySettings.startActivityForResult(intent, 10);
        }
        return true;
    }
}
