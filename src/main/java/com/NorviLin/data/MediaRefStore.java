/*
 * Keeps a per-path reference count for media files in the media_refs table. Reads use a readable
 * database from the shared DatabaseHelper, and writes use precompiled statements held by
 * MessageStatements. Every call holds the read side of the shared DatabaseLocks lock, and the
 * writing methods are also synchronized on the store, so they run one at a time. releaseRef reads
 * the current count through getRefCount before it chooses between deleting and lowering the row.
 */
package com.NorviLin.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteStatement;

import com.NorviLin.data.db.Database;
import com.lanvedor.util.Preconditions;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MediaRefStore {

   private static volatile MediaRefStore instance;

   private final MessageStatements database;

   private final DiskErrorHandler diskErrorHandler;

   private final ReentrantReadWriteLock.ReadLock readLock;

   private final DatabaseHelper dbHelper;

   private MediaRefStore(MessageStatements database, DiskErrorHandler diskErrorHandler, DatabaseLocks locks) {
      this.database = database;
      this.diskErrorHandler = diskErrorHandler;
      this.dbHelper = locks.database;
      this.readLock = locks.lock.readLock();
   }

   /**
    * Returns 0 when the path has no row. A disk I/O failure is reported to the DiskErrorHandler
    * with code 1 and then rethrown, and the lock is released in every case.
    */
   public final int getRefCount(String path) {
      this.readLock.lock();
      int refCount = 0;

      try {
         Database db = this.dbHelper.getReadableDatabase();
         String[] args = new String[1];
         args[0] = path;
         try (Cursor cursor = db.rawQuery("SELECT ref_count FROM media_refs WHERE path=?", args)) {
            if(cursor != null && cursor.moveToNext()) {
               refCount = cursor.getInt(0);
            }
         }
      } catch (SQLiteDiskIOException e) {
         this.diskErrorHandler.onDiskIOError(1);
         throw e;
      } finally {
         this.readLock.unlock();
      }

      return refCount;
   }

   /**
    * Double-checked lazy creation; the volatile field makes the fully built instance visible to
    * threads that skip the synchronized block.
    */
   public static MediaRefStore getInstance() {
      if(instance == null) {
         synchronized(MediaRefStore.class) {
            if(instance == null) {
               instance = new MediaRefStore(MessageStatements.getInstance(), DiskErrorHandler.instance, DatabaseLocks.getInstance());
            }
         }
      }

      return instance;
   }

   // Adds count references to the path, inserting a row when none exists yet.
   public final synchronized void setRefCount(String path, int count) {
      // A count of 0 is a no-op, and a negative count fails the state check. Example: for a path
      // with no row and count 2, the update touches 0 rows, so a row (path, 2) is inserted.
      if(count != 0) {
         Preconditions.checkState(count > 0);
         // The read lock only excludes holders of the shared write lock; overlapping writes from
         // this store are kept apart by the method being synchronized.
         this.readLock.lock();

         try {
            SQLiteStatement statement;
            MessageStatements messageDatabase;
            this.database.ensureOpen();
            messageDatabase = this.database;
            statement = messageDatabase.updateMediaRefCountStatement;
            long value = (long)count;
            statement.bindLong(1, value);
            statement.bindString(2, path);
            if(statement.executeUpdateDelete() == 0) {
               messageDatabase = this.database;
               statement = messageDatabase.insertMediaRefStatement;
               statement.bindString(1, path);
               statement.bindLong(2, value);
               statement.executeInsert();
            }
         } finally {
            this.readLock.unlock();
         }

      }
   }

   public final synchronized void renamePath(String oldPath, String newPath) {
      this.readLock.lock();

      try {
         this.database.ensureOpen();
         MessageStatements messageDatabase = this.database;
         SQLiteStatement statement = messageDatabase.updateMediaRefPathStatement;
         statement.bindString(1, newPath);
         statement.bindString(2, oldPath);
         statement.executeUpdateDelete();
      } finally {
         this.readLock.unlock();
      }
   }

   // Drops count references; the row is deleted once no references remain.
   public final synchronized int releaseRef(String path, int count) {
      this.readLock.lock();
      int result;

      try {
         Preconditions.checkState(count >= 0);
         // getRefCount takes the read lock again, which the reentrant lock allows on the same
         // thread.
         int current = this.getRefCount(path);
         this.database.ensureOpen();
         // When count covers every remaining reference, the row is deleted and the result is zero
         // or negative: current 3 with count 5 returns -2. Otherwise the row is lowered by count:
         // current 5 with count 2 returns 3, or -1 if the update matched no row.
         if(current <= count) {
            SQLiteStatement statement = this.database.deleteMediaRefStatement;
            statement.bindString(1, path);
            statement.execute();
            result = current - count;
         } else {
            SQLiteStatement statement = this.database.updateMediaRefCountStatement;
            long value = (long)(-count);
            statement.bindLong(1, value);
            statement.bindString(2, path);
            result = statement.executeUpdateDelete() == 0 ? -1 : current - count;
         }
      } finally {
         this.readLock.unlock();
      }

      return result;
   }
}
