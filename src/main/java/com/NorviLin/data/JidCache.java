/*
 * Resolves a list of message ids to the set of jids the database returns for them, reading under
 * the shared read lock from DatabaseLocks. One lazily created instance, built from other
 * singletons, is shared through getInstance.
 */
package com.NorviLin.data;

import android.database.Cursor;

import com.NorviLin.data.db.Database;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.lanvedor.util.BoundedMap;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class JidCache {
    private static volatile JidCache instance;
    private final Map<Jid, List<Long>> rowIdsByJid = Collections.synchronizedMap(new BoundedMap<>(200));
    private final JidResolver jidFactory;
    private final LabelCache messageStore;
    private final DatabaseHelper dbHelper;
    private final ContactStore contactStore;
    private final DatabaseCorruptionHandler chatStore;
    private final ReentrantReadWriteLock.ReadLock readLock;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the class lock stops two threads from each creating
     * one.
     */
    public static JidCache getInstance() {
        if (instance == null) {
            synchronized (JidCache.class) {
                if (instance == null) {
                    DatabaseLocks locks = DatabaseLocks.getInstance();
                    instance = new JidCache(JidResolver.getInstance(), LabelCache.getInstance(), locks.databaseHelper, ContactStore.getInstance(), DatabaseCorruptionHandler.getInstance(), locks.readWriteLock.readLock());
                }
            }
        }
        return instance;
    }

    private JidCache(JidResolver jidFactory, LabelCache messageStore, DatabaseHelper dbHelper, ContactStore contactStore, DatabaseCorruptionHandler chatStore, ReentrantReadWriteLock.ReadLock readLock) {
        this.jidFactory = jidFactory;
        this.messageStore = messageStore;
        this.dbHelper = dbHelper;
        this.contactStore = contactStore;
        this.chatStore = chatStore;
        this.readLock = readLock;
    }

    public final Set<Jid> queryJids(List<String> messageIds) {
        this.readLock.lock();
        Set<Jid> result = new HashSet<>();
        // The ids are bound as query arguments in list order, matching a query text built for
        // exactly messageIds.size() arguments.
        String[] args = messageIds.toArray(new String[messageIds.size()]);
        try {
            Database db = this.dbHelper.getReadableDatabase();
            String queryString = JidQueryBuilder.build(messageIds.size());
            // try-with-resources closes the cursor before the finally block releases the read
            // lock.
            try (Cursor cursor = db.rawQuery(queryString, args)) {
                while (cursor.moveToNext()) {
                    // Each row's first column is resolved to a Jid, and the HashSet collapses rows
                    // that resolve to equal jids, so the result can hold fewer entries than there
                    // were rows.
                    result.add(this.jidFactory.resolve(cursor.getString(0)));
                }
            }
        } finally {
            this.readLock.unlock();
        }
        return result;
    }
}
