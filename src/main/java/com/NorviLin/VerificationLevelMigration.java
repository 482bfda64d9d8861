/*
 * One-time migration guarded by a preference flag. For every chat jid with a contact entry, it
 * reports a verified-level change from 0 to the contact's current level to the message cache. It
 * then sets the flag so later runs do nothing.
 */
package com.NorviLin;

import com.NorviLin.data.ChatEntry2;
import com.NorviLin.jid.Jid;

final class VerificationLevelMigration implements Runnable {
    private final MessageDependencies deps;

    VerificationLevelMigration(MessageDependencies deps) {
        this.deps = deps;
    }

    @Override
    public final void run() {
        MessageDependencies deps = this.deps;
        if (!deps.preferences.sharedPreferences.getBoolean("verification_level_consolidation_notification", false)) {
            for (Jid jid : deps.messageStore.getChatJids()) {
                ChatEntry2 chat = deps.chatStore.findContact(jid);
                if (chat != null) {
                    int oldLevel = 0;
                    deps.messageCache.updateVerifiedLevelForJid(jid, oldLevel, chat.verifiedLevel);
                }
            }
            // The flag is written only after the loop, so an exception mid-loop leaves it unset
            // and the whole pass runs again next time.
            deps.preferences.edit().putBoolean("verification_level_consolidation_notification", true).apply();
        }
    }
}
