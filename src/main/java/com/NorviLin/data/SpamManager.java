/*
 * Reads the comma-separated call_not_spam_jids property through the nested Props class, which
 * reads and writes the props key-value table. Each raw entry becomes a Jid through the JidFactory.
 * isCallNotSpam rebuilds that list on every call, so nothing is cached and a changed property
 * takes effect on the next lookup.
 */
package com.NorviLin.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Spam rules for new chats: jids the user marked "not spam" from a call (prop call_not_spam_jids,
 * comma-separated raw jids) start their chat as known.
 */
public final class SpamManager {
    private static volatile SpamManager instance;
    final Props props;
    private final JidFactory jidFactory;

    private SpamManager(Props props, JidFactory jidFactory) {
        this.props = props;
        this.jidFactory = jidFactory;
    }

    public static SpamManager getInstance() {
        if (instance == null) {
            synchronized (SpamManager.class) {
                if (instance == null) {
                    instance = new SpamManager(new Props(DatabaseLocks.getInstance().databaseHelper), JidFactory.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * An empty or absent property gives an empty list, while "a,b" gives two jids in that order.
     */
    final List<Jid> getCallNotSpamJids() {
        List<Jid> jids = new ArrayList<>();
        String joined = this.props.getProperty("call_not_spam_jids");
        if (!TextUtils.isEmpty(joined)) {
            for (String raw : TextUtils.split(joined, ",")) {
                jids.add(this.jidFactory.get(raw));
            }
        }
        return jids;
    }

    final boolean isCallNotSpam(Jid jid) {
        // Relies on Jid equality. Each call runs one props query and parses the whole list again.
        return getCallNotSpamJids().contains(jid);
    }

    /** Key-value settings of the message store, in its props table. */
    static final class Props {
        private final DatabaseHelper databaseHelper;

        Props(DatabaseHelper databaseHelper) {
            this.databaseHelper = databaseHelper;
        }

        /**
         * Null when the key has no row.
         */
        final String getProperty(String key) {
            try (Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery("SELECT value FROM props WHERE key=?", new String[]{key})) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }

        final void setProperty(String key, String value) {
            ContentValues values = new ContentValues(1);
            values.put("value", value);
            // Updates first and inserts only when no row had the key, so setting a key again
            // overwrites its value instead of adding a row. The update and insert are separate
            // calls, not one transaction.
            if (this.databaseHelper.getWritableDatabase().update("props", values, "key=?", new String[]{key}) == 0) {
                // The key is put into the values only for the insert, since the update matches it
                // through the where clause.
                values.put("key", key);
                this.databaseHelper.getWritableDatabase().insert("props", values);
            }
        }
    }
}
