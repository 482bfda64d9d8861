/*
 * Reads and writes a message key in Bundles and Intents under the same three extra names. A key
 * written by writeToIntent or writeToBundle therefore reads back through readFromBundle.
 */
package com.lanvedor.util;

import android.content.Intent;
import android.os.Bundle;

import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;

/** A message key in extras, under the names MessageKeyIntentUtil writes ("jid", "fMessageKeyId", "fMessageFromMe"). */
public final class MessageKeys {
    private MessageKeys() {
    }

    /** Null when the extras carry no key; a key written without a message keeps its null id. */
    public static Message2.MessageKey readFromBundle(JidResolver resolver, Bundle extras) {
        // Only the presence of the id extra is tested; a missing direction extra reads as false.
        if (extras == null || !extras.containsKey("fMessageKeyId")) {
            return null;
        }
        return new Message2.MessageKey(resolver.resolve(extras.getString("jid")), extras.getBoolean("fMessageFromMe"),
                extras.getString("fMessageKeyId"));
    }

    public static Message2.MessageKey readFromIntent(JidResolver resolver, Intent intent) {
        // An intent with no extras yields null through the null check in readFromBundle.
        return readFromBundle(resolver, intent.getExtras());
    }

    public static void writeToIntent(Intent intent, Message2.MessageKey key) {
        // A null key leaves the intent untouched, so a later read returns null.
        if (key != null) {
            MessageKeyIntentUtil.putMessageKey(intent, key);
        }
    }

    public static void writeToBundle(Bundle bundle, Message2.MessageKey key) {
        if (key != null) {
            bundle.putString("jid", key.remoteJid == null ? null : key.remoteJid.raw);
            bundle.putString("fMessageKeyId", key.id);
            bundle.putBoolean("fMessageFromMe", key.fromMe);
        }
    }
}
