/*
 * Keeps one draft string per chat in the private chat_drafts preferences file, keyed by the jid's
 * raw form, through a lazily created single instance.
 */
package com.NorviLin;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorviLin.core.AppComponent;
import com.NorviLin.jid.Jid;

/** The text left unsent in each chat's entry, by raw jid. */
final class DraftStore {
    private static volatile DraftStore instance;
    private final SharedPreferences preferences;

    private DraftStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    static DraftStore getInstance() {
        if (instance == null) {
            synchronized (DraftStore.class) {
                if (instance == null) {
                    instance = new DraftStore(AppComponent.instance.context.getSharedPreferences("chat_drafts", Context.MODE_PRIVATE));
                }
            }
        }
        return instance;
    }

    String get(Jid jid) {
        // With no stored draft this reads as an empty string, the same as an empty draft.
        return preferences.getString(jid.raw, "");
    }

    /** An empty text leaves no draft. */
    void put(Jid jid, String text) {
        if (text.isEmpty()) {
            remove(jid);
        } else {
            // apply writes to disk in the background, and get sees the new value at once.
            preferences.edit().putString(jid.raw, text).apply();
        }
    }

    void remove(Jid jid) {
        preferences.edit().remove(jid.raw).apply();
    }
}
