/*
 * On a dialog button press, closes dialog 5, shows a processing message, and hands clearChats to
 * the history screen's worker, passing whether media is deleted as well.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class ChatHistoryConfirmListener
implements DialogInterface.OnClickListener {
    private final SettingsChatHistory historySettings;
    private final boolean deleteMedia;

    ChatHistoryConfirmListener(SettingsChatHistory settingsChatHistory, boolean deleteMedia) {
        this.historySettings = settingsChatHistory;
        this.deleteMedia = deleteMedia;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SettingsChatHistory settingsChatHistory = this.historySettings;
        boolean deleteMedia = this.deleteMedia;
        ActivityDialogs.dismissDialog(settingsChatHistory, 5);
        settingsChatHistory.showProgress(R.string.processing, R.string.register_wait_message);
        // Field values are copied to locals first, so the lambda captures them rather than this
        // listener.
        settingsChatHistory.worker.execute(() -> settingsChatHistory.clearChats(deleteMedia));
    }
}
