/*
 * Stores a jid's raw string under the "jid" extra and returns the same intent, so calls can be
 * chained.
 */
package com.lanvedor.util;

import android.content.Intent;

import com.NorviLin.jid.Jid;

/** Jids carried in intents. */
public final class IntentUtils {
    private IntentUtils() {
    }

    public static Intent putJid(Intent intent, Jid jid) {
        return intent.putExtra("jid", jid.raw);
    }
}
