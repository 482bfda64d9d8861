/*
 * Keeps per-chat, per-type sent counts in a map that getCounts loads lazily from the frequents
 * table. The map stays in memory until clear drops it, and the next getCounts then reads the table
 * again. remove deletes a chat's rows from the table and then its keys from the map, so the two
 * stay matched.
 */
package com.NorviLin.data;

import android.database.Cursor;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How many messages of each type the user sent to each chat (frequents table), to rank the
 * chats offered when sharing.
 */
public final class FrequentsStore {
    private static volatile FrequentsStore instance;
    private final DatabaseHelper databaseHelper;
    private final JidFactory jidFactory;
    /**
     * Null until first loaded and null again after clear; getCounts and clear guard it with this
     * object's monitor.
     */
    private Map<FrequentKey, Integer> counts;

    private FrequentsStore(DatabaseHelper databaseHelper, JidFactory jidFactory) {
        this.databaseHelper = databaseHelper;
        this.jidFactory = jidFactory;
    }

    public static FrequentsStore getInstance() {
        if (instance == null) {
            synchronized (FrequentsStore.class) {
                if (instance == null) {
                    instance = new FrequentsStore(DatabaseLocks.getInstance().databaseHelper, JidFactory.getInstance());
                }
            }
        }
        return instance;
    }

    /** The counts, read from the table on first use; callers update map and table together. */
    public final synchronized Map<FrequentKey, Integer> getCounts() {
        if (this.counts == null) {
            // A concurrent map lets remove and other callers iterate and change it while other
            // threads read it.
            this.counts = new ConcurrentHashMap<>();
            try (Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery("SELECT jid, type, message_count FROM frequents", null)) {
                while (cursor.moveToNext()) {
                    // Casting the type column to byte keeps its low eight bits, so stored types
                    // must stay within byte range to equal keys built elsewhere.
                    this.counts.put(new FrequentKey(this.jidFactory.get(cursor.getString(0)), (byte) cursor.getInt(1)), cursor.getInt(2));
                }
            }
        }
        return this.counts;
    }

    /** Forgets the in-memory counts; the caller empties the table. */
    final synchronized void clear() {
        this.counts = null;
    }

    final void remove(Jid jid) {
        // The table is cleared first. If the map was not loaded yet, getCounts then loads it
        // already without this jid, and the loop below finds nothing to remove.
        this.databaseHelper.getWritableDatabase().delete("frequents", "jid=?", new String[]{jid.raw});
        // A chat can have one key per message type, so every key with this jid is removed, not
        // just the first one.
        for (Iterator<FrequentKey> keys = getCounts().keySet().iterator(); keys.hasNext(); ) {
            if (jid.equals(keys.next().jid)) {
                keys.remove();
            }
        }
    }

    public static final class FrequentKey {
        public final Jid jid;
        public final byte type;

        public FrequentKey(Jid jid, byte type) {
            this.jid = jid;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FrequentKey && ((FrequentKey) o).jid.equals(this.jid) && ((FrequentKey) o).type == this.type;
        }

        @Override
        public int hashCode() {
            // Combines jid and type consistently with equals; for example, types 1 and 2 of the
            // same jid hash to values one apart.
            return this.jid.hashCode() * 31 + this.type;
        }
    }
}
