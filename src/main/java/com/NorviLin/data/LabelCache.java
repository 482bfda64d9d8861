/*
 * Caches rows of the labels table by id. getLabel checks an in-memory map first. On a miss, it
 * queries the database under the shared read lock from DatabaseLocks and stores any label it
 * finds. Request and miss counts are kept in atomic counters alongside the map. One instance is
 * created lazily and shared.
 */
package com.NorviLin.data;

import android.annotation.SuppressLint;
import android.database.Cursor;

import com.NorviLin.ConnectionManager;
import com.lanvedor.util.BoundedMap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LabelCache {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile LabelCache instance;
    private final DatabaseHelper db;
    private final DatabaseCorruptionHandler mediaStore;
    private final MessageStoreObservers messageEvents;
    private final ReentrantReadWriteLock.ReadLock readLock;
    private final Map<Long, int[]> rowIndexes = Collections.synchronizedMap(new BoundedMap<>(200));
    private final ConnectionManager jidStore;
    private final LabelCacheStats stats = new LabelCacheStats();

    public static final class Label {
        public final long id;
        public final String name;
        public final int colorId;
        public final long predefinedId;

        private int version;

        /**
         * Version given to every label built through the public constructor.
         */
        public static int DEFAULT_VERSION = -1;


        public Label(long id, String name, long predefinedId, int colorId) {
            this(id, name, predefinedId, colorId, DEFAULT_VERSION);
        }

        private Label(long id, String name, long predefinedId, int colorId, int version) {
            this.id = id;
            this.name = name;
            this.colorId = colorId;
            this.predefinedId = predefinedId;
            this.version = version;
        }
    }

    /**
     * Groups the label map with its two counters. The map is synchronized and keeps insertion
     * order, and the counters are atomic, so getLabel updates them without taking its own lock.
     */
    static final class LabelCacheStats {
        @SuppressLint("UseSparseArrays")
        final Map<Long, Label> labelsById;
        AtomicInteger missCount;
        AtomicInteger requestCount;

        LabelCacheStats() {
            labelsById = Collections.synchronizedMap(new LinkedHashMap<>());
            this.requestCount = new AtomicInteger();
            this.missCount = new AtomicInteger();
        }
    }

    private LabelCache(ConnectionManager jidStore, DatabaseLocks databaseLocks, MessageStoreObservers messageEvents, DatabaseCorruptionHandler mediaStore) {
        this.db = databaseLocks.db;
        this.jidStore = jidStore;
        this.readLock = databaseLocks.readWriteLock.readLock();
        this.messageEvents = messageEvents;
        this.mediaStore = mediaStore;
    }

    /**
     * Every call counts a request, and every map miss counts a miss and queries the database. An
     * id with no row returns null and is not cached, so each later call for it queries again.
     * Example: two calls for such an id leave requestCount at 2 and missCount at 2. The map check
     * and the put are not one atomic step, so two threads missing the same id may both query, and
     * the later put replaces the earlier one.
     */
    public final Label getLabel(long labelId) {
        Label labelById = this.stats.labelsById.get(Long.valueOf(labelId));
        this.stats.requestCount.incrementAndGet();
        if (labelById == null) {
            this.stats.missCount.incrementAndGet();
            // Released in the finally below, so the lock is freed even when the query throws.
            this.readLock.lock();
            String[] args = new String[]{String.valueOf(labelId)};
            try (Cursor cursor = this.db.getDatabase().rawQuery("SELECT _id, label_name, predefined_id, color_id FROM labels WHERE _id=?", args)) {
                if (cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    // A NULL predefined_id is read as 0.
                    long predefinedId = cursor.isNull(2) ? 0L : cursor.getLong(2);
                    int colorId = cursor.getInt(3);
                    labelById = new Label(labelId, name, predefinedId, colorId);
                    this.stats.labelsById.put(Long.valueOf(labelId), labelById);
                } else {
                    this.stats.labelsById.remove(Long.valueOf(labelId));
                }
            } finally {
                this.readLock.unlock();
            }
        }
        return labelById;
    }


    public static LabelCache getInstance() {
        if (instance == null) {
            synchronized (LabelCache.class) {
                if (instance == null) {
                    instance = new LabelCache(ConnectionManager.getInstance(), DatabaseLocks.getInstance(), MessageStoreObservers.INSTANCE, DatabaseCorruptionHandler.getInstance());
                }
            }
        }
        return instance;
    }

}
