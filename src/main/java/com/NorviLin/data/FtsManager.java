/*
 * Maintains the full-text index of message texts and captions. isReady reads the fts_ready
 * preference and treats a missing value as ready. scheduleRebuild hands its work to the AppInfo
 * executor, refills messages_fts from the messages table inside one transaction, and only after
 * that stores fts_ready as 1. getIndexText picks the text a single message is indexed by.
 */
package com.NorviLin.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.locale.LocaleManager;
import com.NorviLin.data.db.Database;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.TextNormalizer;

/**
 * The full-text index of message texts and captions (messages_fts, docid = message row id).
 * Pref fts_ready is 0 while the index is broken or being rebuilt.
 */
public final class FtsManager {
    private static volatile FtsManager instance;
    private final AbTestConfig preferences;
    private final DatabaseHelper databaseHelper;
    private final LocaleManager localeManager;

    private FtsManager(AbTestConfig preferences, DatabaseHelper databaseHelper, LocaleManager localeManager) {
        this.preferences = preferences;
        this.databaseHelper = databaseHelper;
        this.localeManager = localeManager;
    }

    public static FtsManager getInstance() {
        if (instance == null) {
            synchronized (FtsManager.class) {
                if (instance == null) {
                    instance = new FtsManager(AbTestConfig.getInstance(), DatabaseLocks.getInstance().databaseHelper, LocaleManager.getInstance());
                }
            }
        }
        return instance;
    }

    final boolean isReady() {
        // The default is 1, so an install that never wrote the preference treats the index as
        // ready.
        return this.preferences.preferences.getInt("fts_ready", 1) == 1;
    }

    /** The words a message is found by: its text, or its media's caption; "" for none. */
    final String getIndexText(Message2 message) {
        // Text messages are indexed by their text and all other messages by their caption; a null
        // becomes "".
        String text = message.isTextMessage() ? message.getText() : message.getMediaCaption();
        return text == null ? "" : text;
    }

    /** Rebuilds the index from the messages table in the background, then marks it ready. */
    final void scheduleRebuild() {
        AppInfo.getInstance().execute(() -> {
            Database database = this.databaseHelper.getWritableDatabase();
            database.beginTransaction();
            // Rows from the status@broadcast chat are never indexed.
            try (Cursor cursor = database.rawQuery("SELECT _id, data, media_caption, media_wa_type FROM messages WHERE key_remote_jid!='status@broadcast'", null)) {
                // Clearing inside the transaction means a failure rolls the deletion back, and the
                // old index stays whole.
                database.delete("messages_fts", null, null);
                while (cursor.moveToNext()) {
                    // Rows of type 0 carry their words in data; all other rows carry them in
                    // media_caption.
                    String content = cursor.getInt(3) == 0 ? cursor.getString(1) : cursor.getString(2);
                    // A row with no text or caption gets no index row.
                    if (!TextUtils.isEmpty(content)) {
                        ContentValues values = new ContentValues(2);
                        values.put("docid", cursor.getLong(0));
                        values.put("content", TextNormalizer.normalize(content, this.localeManager));
                        database.insert("messages_fts", values);
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                // If setTransactionSuccessful has not run, this rolls back everything done since
                // beginTransaction.
                database.endTransaction();
            }
            // Reached only after the transaction commits. An exception above skips this line, so
            // fts_ready keeps its previous value.
            this.preferences.putInt("fts_ready", 1);
            Log.i("fts/rebuild/done");
        });
    }
}
