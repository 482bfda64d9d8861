/*
 * Finds "@" followed by five or more digits in a message's text and inserts one message_mentions
 * row per match. Each row holds the message row id, the digits, and the sender and chat jids.
 * Whether the table exists is read once at construction and exposed through isEnabled.
 */
package com.NorviLin.data;

import android.content.ContentValues;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Indexes who mentions whom: one message_mentions row per "@number" in a message's text.
 */
public final class MentionStore {
    private static final Pattern MENTION = Pattern.compile("@(\\d{5,})");
    private static volatile MentionStore instance;
    private final DatabaseHelper databaseHelper;
    private final boolean enabled;

    private MentionStore(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
        this.enabled = databaseHelper.hasTable("message_mentions");
    }

    public static MentionStore getInstance() {
        if (instance == null) {
            synchronized (MentionStore.class) {
                if (instance == null) {
                    instance = new MentionStore(DatabaseLocks.getInstance().databaseHelper);
                }
            }
        }
        return instance;
    }

    final boolean isEnabled() {
        return this.enabled;
    }

    static void insertMentions(MentionStore store, String text, long rowId, String senderJid, String chatJid) {
        if (text == null) {
            return;
        }
        Matcher matcher = MENTION.matcher(text);
        // Each occurrence inserts its own row, so a number mentioned twice in one text produces
        // two rows.
        while (matcher.find()) {
            ContentValues values = new ContentValues(4);
            values.put("message_row_id", rowId);
            values.put("mentioned_user", matcher.group(1));
            values.put("sender_jid", senderJid);
            values.put("chat_jid", chatJid);
            store.databaseHelper.getWritableDatabase().insert("message_mentions", values);
        }
    }
}
