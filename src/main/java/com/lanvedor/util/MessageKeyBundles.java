/*
 * Saves and restores a message key in a Bundle under its own "key_" names, which differ from the
 * extras that MessageKeys reads.
 */
package com.lanvedor.util;

import android.os.Bundle;

import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;

/** A message key kept in a bundle as its chat, direction and id. */
public final class MessageKeyBundles {
    private MessageKeyBundles() {
    }

    public static void putKey(Bundle bundle, Message2.MessageKey key) {
        bundle.putString("key_remote_jid", key.jid.raw);
        bundle.putBoolean("key_from_me", key.fromMe);
        bundle.putString("key_id", key.id);
    }

    /** The key put by putKey, or null when the bundle holds none. */
    public static Message2.MessageKey readKey(JidResolver jids, Bundle bundle) {
        String id = bundle.getString("key_id");
        // Presence is judged by the id alone; a missing direction reads as false.
        return id == null ? null : new Message2.MessageKey(jids.resolve(bundle.getString("key_remote_jid")), bundle.getBoolean("key_from_me"), id);
    }
}
