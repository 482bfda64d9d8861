/*
 * Writes a message key onto an Intent as three extras.
 */
package com.lanvedor.util;

import android.content.Intent;

import com.NorviLin.protocol.Message2.MessageKey;

/** Puts a message's key on an intent under the extras that GB.openMessage uses. */
public final class MessageKeyIntentUtil {
    private MessageKeyIntentUtil() {
    }

    public static void putMessageKey(Intent intent, MessageKey key) {
        // A null chat is still written, as a null "jid" extra, so the id and direction always go
        // together.
        intent.putExtra("jid", key.remoteJid == null ? null : key.remoteJid.raw)
                .putExtra("fMessageKeyId", key.id)
                .putExtra("fMessageFromMe", key.fromMe);
    }
}
