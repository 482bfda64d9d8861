package com.NorviLin.location;

import android.content.DialogInterface;

import com.NorviLin.ActivityDialogs;
import com.NorviLin.jid.JidUtils;

/**
 * Dismiss click listener: removes the dialog and, unless the chat jid is
 * special, notifies the live location manager for the chat.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    private final LiveLocationMapBase owner;

    DismissClickListener(LiveLocationMapBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LiveLocationMapBase map = this.owner;
        ActivityDialogs.removeDialog(map.activity, 0);
        // Special jids get the dialog removed but send no notification to the live location
        // manager.
        if (!JidUtils.isSpecialJid(map.chatJid)) {
            map.liveLocationManager.notifyChat(map.chatJid, 2);
        }
    }
}
