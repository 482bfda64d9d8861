/*
 * A lazily created singleton over private preferences, reached through the app component's
 * context. update overwrites the value kept for a chat, so only the latest row and type are kept.
 */
package com.NorviLin;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorviLin.core.AppComponent;
import com.NorviLin.jid.Jid;

/**
 * Per chat, the message row up to which receipts were sent and their type, in the "read_receipts"
 * preferences as "row,type". A chat the user rejoins starts again at row 0.
 */
public final class ReadReceiptStore {
    private static volatile ReadReceiptStore instance;
    private final SharedPreferences preferences;

    private ReadReceiptStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static ReadReceiptStore getInstance() {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // store, and the second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (ReadReceiptStore.class) {
                if (instance == null) {
                    instance = new ReadReceiptStore(AppComponent.instance.context.getSharedPreferences("read_receipts", Context.MODE_PRIVATE));
                }
            }
        }
        return instance;
    }

    public void update(Jid jid, long rowId, int type) {
        preferences.edit().putString(jid.raw, rowId + "," + type).apply();
    }
}
