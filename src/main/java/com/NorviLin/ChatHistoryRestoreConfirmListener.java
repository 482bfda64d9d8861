package com.NorviLin;

import android.content.DialogInterface;

import com.NorviLin.data.ChatEntry2;

/**
 * Confirm handler that restores the history entry captured when the dialog was built.
 */
final class ChatHistoryRestoreConfirmListener
implements DialogInterface.OnClickListener {
    private final SettingsChatHistory historySettings;
    private final ChatEntry2 entry;

    ChatHistoryRestoreConfirmListener(SettingsChatHistory settingsChatHistory, ChatEntry2 chatEntry2) {
        this.historySettings = settingsChatHistory;
        this.entry = chatEntry2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Acts on the stored entry, not on anything the dialog passes in.
        this.historySettings.restoreEntry(this.entry);
    }
}
