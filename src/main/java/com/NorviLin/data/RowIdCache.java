/*
 * Holds one shared instance wired to the label cache, database helper, string resources, message
 * store, contact store, corruption handler and the shared read lock from DatabaseLocks.
 * getInstance builds it lazily, the constructor only stores its arguments, and the class declares
 * no other methods.
 */
package com.NorviLin.data;

import com.NorviLin.core.locale.StringResources;
import com.lanvedor.util.BoundedMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RowIdCache {
    private static volatile RowIdCache instance;
    private final StringResources coreQueue;
    /**
     * A synchronized wrapper around a BoundedMap created with 200, so one map can be shared across
     * threads.
     */
    private final Map<Long, List<Long>> rowIdCache = Collections.synchronizedMap(new BoundedMap<>(200));
    private final LabelCache messageStore;
    private final DatabaseHelper dbHelper;
    private final MessageStore chatCache;
    private final ContactStore contactStore;
    private final DatabaseCorruptionHandler chatStore;
    private final ReentrantReadWriteLock.ReadLock readLock;

    /**
     * Double-checked locking on the volatile field, so concurrent first callers still create only
     * one instance.
     */
    public static RowIdCache getInstance() {
        if (instance == null) {
            synchronized (RowIdCache.class) {
                if (instance == null) {
                    DatabaseLocks locks = DatabaseLocks.getInstance();
                    instance = new RowIdCache(LabelCache.getInstance(), locks.databaseHelper, StringResources.getInstance(), MessageStore.getInstance(), ContactStore.getInstance(), DatabaseCorruptionHandler.getInstance(), locks.readWriteLock.readLock());
                }
            }
        }
        return instance;
    }

    private RowIdCache(LabelCache messageStore, DatabaseHelper dbHelper, StringResources coreQueue, MessageStore chatCache, ContactStore contactStore, DatabaseCorruptionHandler chatStore, ReentrantReadWriteLock.ReadLock readLock) {
        this.messageStore = messageStore;
        this.dbHelper = dbHelper;
        this.coreQueue = coreQueue;
        this.chatCache = chatCache;
        this.contactStore = contactStore;
        this.chatStore = chatStore;
        this.readLock = readLock;
    }
}
