/*
 * Stores per-contact ranking rows and per-(type, event) normalization rows in a local SQLite
 * database, each row holding a last-update time and four decay values, and serves them through an
 * in-memory cache. Reads check the cache first, map the Jid to a row id through JidStore, then
 * query under the read lock. Normalization rows are read once into the cache and kept until clear.
 * Backup copies the database file into an encrypted file in the Backups directory; restore closes
 * the helper and decrypts that file back over the database.
 */
package com.NorviLin.ranking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.NorviLin.backup.BackupCrypto;
import com.NorviLin.backup.BackupCrypto.BackupHeader;
import com.NorviLin.backup.BackupCrypto.BackupKey;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.MediaStorage;
import com.NorviLin.core.StoragePaths;
import com.NorviLin.data.BackupParamsStore;
import com.NorviLin.data.BackupParamsStore.BackupParams;
import com.NorviLin.data.DatabaseUtils;
import com.NorviLin.data.JidStore;
import com.NorviLin.data.db.Database;
import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;
import com.lanvedor.util.StreamEncryptor;
import com.lanvedor.util.StreamEncryptor.EncryptionType;
import com.lanvedor.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StatusRankingStore {
   /**
    * Volatile so that the double-checked locking in getInstance never hands out a partly built
    * instance.
    */
   private static volatile StatusRankingStore instance;
   /**
    * Maps a Jid to its row id in the ranking table; a result of -1 is treated as "no stored rows".
    */
   final JidStore jidRowIds;
   private final BackupParamsStore backupParams;
   /**
    * Holds ranking arrays per Jid and normalizations keyed by a (type, event) Pair, shared by
    * every read path and emptied by clear.
    */
   public final RankingCache cache;
   private final AppComponent app;
   public final DatabaseHelper dbHelper;
   /**
    * Guarded by this object's monitor; set only after a full read of the normalization table and
    * reset by clear.
    */
   private boolean normalizationLoaded;
   /**
    * Read half of one lock: queries hold it, while backup and clear hold the write half, so no
    * query runs while the file is copied or deleted.
    */
   public final ReentrantReadWriteLock.ReadLock readLock;
   private final StoragePaths storage;
   private final StreamEncryptor encryptor;
   final ReentrantReadWriteLock.WriteLock writeLock;
   private final MediaStorage mediaStorage;

   /**
    * Private, so the only instance comes from getInstance with the app-wide singletons.
    */
   private StatusRankingStore(AppComponent app, JidStore jidRowIds, StreamEncryptor encryptor, StoragePaths storage, BackupParamsStore backupParams, MediaStorage mediaStorage) {
      this.app = app;
      this.jidRowIds = jidRowIds;
      this.encryptor = encryptor;
      this.storage = storage;
      this.backupParams = backupParams;
      this.mediaStorage = mediaStorage;
      this.dbHelper = new DatabaseHelper(app.context);
      this.cache = new RankingCache();
      ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
      this.readLock = lock.readLock();
      this.writeLock = lock.writeLock();
   }

   /**
    * A cache hit returns the slot for event, which is null if that contact has no row for it;
    * event must be 0 to 11 there or the array index throws. A cache miss runs a single-row query
    * and does not fill the cache.
    */
   final Ranking loadRanking(Jid jid, int event) {
      Ranking[] cached = this.cache.getRankings(jid);
      if(cached != null) {
         return cached[event];
      }
      long rowId = this.jidRowIds.getRowId(jid);
      if(rowId == -1L) {
         return null;
      }
      this.readLock.lock();
      try {
         String[] args = new String[]{String.valueOf(rowId), String.valueOf(event)};
         // The unique index on (jid_row_id, event) means at most one row matches, so reading the
         // first row is enough.
         try(Cursor cursor = this.dbHelper.getReadableDb().query("ranking", new String[]{"last_update", "decay1", "decay7", "decay28", "decay84"}, "jid_row_id = ? AND event = ?", args, null, null)) {
            if(cursor != null && cursor.moveToNext()) {
               return new Ranking(jid, event, cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getDouble(4));
            }
            return null;
         }
      } finally {
         this.readLock.unlock();
      }
   }

   /**
    * Returns null when no normalization row exists for that type and event pair.
    */
   final Normalization getNormalization(int type, int event) {
      this.loadNormalization();
      return this.cache.normalizations.get(new Pair<>(type, event));
   }

   /**
    * Double-checked locking: only the first caller that finds no instance builds one, inside the
    * class lock.
    */
   public static StatusRankingStore getInstance() {
      if(instance == null) {
         synchronized(StatusRankingStore.class) {
            if(instance == null) {
               instance = new StatusRankingStore(AppComponent.instance, JidStore.getInstance(), StreamEncryptor.getInstance(), StoragePaths.instance, BackupParamsStore.getInstance(), MediaStorage.getInstance());
            }
         }
      }
      return instance;
   }

   /**
    * The same path is used for writing the backup and for reading it back in restore.
    */
   public static File getBackupFile(StoragePaths storage) {
      return new File(storage.getDirectory("Backups"), "statusranking.db.crypt1");
   }

   /**
    * Returns an array indexed by event number. An unknown Jid gets a fresh empty array that is not
    * cached; otherwise the array is cached even when every slot is null, so later calls skip the
    * database.
    */
   final Ranking[] loadRankings(Jid jid) {
      Ranking[] cached = this.cache.getRankings(jid);
      if(cached != null) {
         return cached;
      }
      // one slot per event type
      Ranking[] rankings = new Ranking[12];
      long rowId = this.jidRowIds.getRowId(jid);
      if(rowId == -1L) {
         return rankings;
      }
      this.readLock.lock();
      try {
         String[] args = new String[]{String.valueOf(rowId)};
         try(Cursor cursor = this.dbHelper.getReadableDb().query("ranking", new String[]{"event", "last_update", "decay1", "decay7", "decay28", "decay84"}, "jid_row_id = ?", args, null, null)) {
            if(cursor != null) {
               while(cursor.moveToNext()) {
                  Ranking ranking = new Ranking(jid, cursor.getInt(0), cursor.getLong(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5));
                  // Each row lands at its own event index; for example rows for events 3 and 7
                  // fill slots 3 and 7 and leave the other ten null. An event value above 11 would
                  // throw here.
                  rankings[ranking.event] = ranking;
               }
            }
            this.cache.putRankings(jid, rankings);
         }
         return rankings;
      } finally {
         this.readLock.unlock();
      }
   }

   /**
    * Deletes the database file, then empties both caches and resets the flag so the next
    * getNormalization reads again from the new, empty database.
    */
   public final synchronized void clear() {
      this.writeLock.lock();
      this.dbHelper.deleteDatabase();
      this.cache.clearRankings();
      this.cache.normalizations.clear();
      this.normalizationLoaded = false;
      this.writeLock.unlock();
   }

   /**
    * Returns false when media is unavailable, no key can be obtained, or any step of the copy
    * fails; the write lock keeps queries and clear out while the file is read.
    */
   public final boolean backup() {
      this.writeLock.lock();
      try {
         if(this.mediaStorage.isUnavailable()) {
            Log.i("statusrankingstore/backup/skip no media or read-only media");
            return false;
         }

         BackupKey key;
         try {
            key = BackupCrypto.getBackupKey(this.app.context);
            if(key == null) {
               Log.w("statusrankingstore/backup/key is null");
               return false;
            }
         } catch (Exception e) {
            Log.w("statusrankingstore/backup/key/error", e);
            return false;
         }

         File file = getBackupFile(this.storage);
         Log.i("statusrankingstore/backup/to " + file);

         // The raw database file is copied byte for byte, so the backup holds the whole SQLite
         // file.
         try(FileInputStream in = new FileInputStream(DatabaseHelper.getDatabaseFile(this.dbHelper));
             OutputStream out = new FileOutputStream(file)) {
            // The header goes out unencrypted ahead of the body, because restore reads it first to
            // find the decryption parameters.
            BackupCrypto.writeHeader(out, key);
            // The inner block closes the encrypting stream before true is returned, so its final
            // bytes are written; a failure while closing also ends in the catch and returns false.
            try(OutputStream encrypted = this.encryptor.encryptStream(out, EncryptionType.CRYPT12, key.cipherKey, key.header.iv);
                WritableByteChannel target = Channels.newChannel(encrypted);
                FileChannel source = in.getChannel()) {
               StreamUtils.copy(source, target);
            }
            return true;
         } catch (Exception e) {
            Log.e("statusrankingstore/backup failed", e);
            return false;
         }
      } finally {
         this.writeLock.unlock();
      }
   }

   /**
    * Closes the helper first so no open handle points at the file being replaced. Failures are
    * logged, not thrown, and the caller gets no result.
    */
   public final synchronized void restore() {
      this.dbHelper.close();
      File dbFile = DatabaseHelper.getDatabaseFile(this.dbHelper);
      File backupFile = getBackupFile(this.storage);

      try(InputStream in = new BufferedInputStream(new FileInputStream(backupFile));
          OutputStream out = this.mediaStorage.openOutputStream(dbFile)) {
         BackupHeader header = BackupCrypto.readHeader(in);
         BackupParams params = this.backupParams.getParams(header);
         // Without parameters matching the header's key, the body cannot be decrypted, so it logs
         // and returns without decrypting.
         if(params == null) {
            Log.e("statusrankingstore/restore/params/null");
            return;
         }

         // Passes the backup file's full length as the size of the input.
         this.encryptor.decryptStream(in, out, 0, 0, backupFile.length(), null, EncryptionType.CRYPT12, params.key, header.iv);
      } catch (Exception e) {
         Log.e("statusrankingstore/restore failed", e);
      }
   }

   /**
    * Synchronized so that only one thread reads the table; the flag is set only after the cursor
    * loop finishes, so an exception leaves it false and the next call tries again.
    */
   private void loadNormalization() {
      synchronized(this) {
         if(!this.normalizationLoaded) {
            this.readLock.lock();
            try {
               try(Cursor cursor = this.dbHelper.getReadableDb().query("normalization", new String[]{"type", "event", "last_update", "decay1", "decay7", "decay28", "decay84"}, null, null, null, null)) {
                  if(cursor != null) {
                     while(cursor.moveToNext()) {
                        Normalization normalization = new Normalization(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2), cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5), cursor.getDouble(6));
                        this.cache.putNormalization(normalization);
                     }
                  }
                  this.normalizationLoaded = true;
               }
            } finally {
               this.readLock.unlock();
            }
         }
      }
   }

   /**
    * Opens statusranking.db at schema version 2 and keeps one wrapped readable and one writable
    * handle, reusing each while it stays open.
    */
   public static final class DatabaseHelper extends SQLiteOpenHelper {
      private final Context context;
      private Database readableDb;
      private Database writableDb;

      DatabaseHelper(Context context) {
         super(context, "statusranking.db", null, 2);
         this.context = context;
      }

      /**
       * On a corrupt file, an "encrypted" SQLite error, or a stack overflow raised from
       * onCorruption, it deletes the database and opens a new empty one; any other error is
       * rethrown.
       */
      public final synchronized Database getWritableDb() {
         if(this.writableDb != null && this.writableDb.isOpen()) {
            return this.writableDb;
         } else {
            try {
               this.writableDb = DatabaseUtils.wrap(super.getWritableDatabase());
            } catch (SQLiteDatabaseCorruptException e) {
               Log.w("statusrankingstore/corrupt/removing", e);
               this.deleteDatabase();
               this.writableDb = DatabaseUtils.wrap(super.getWritableDatabase());
               return this.writableDb;
            } catch (SQLiteException e) {
               // The encrypted case is recognised only by this text in the exception's string
               // form.
               if(!e.toString().contains("file is encrypted")) {
                  throw e;
               } else {
                  Log.w("statusrankingstore/encrypted/removing", e);
                  this.deleteDatabase();
                  this.writableDb = DatabaseUtils.wrap(super.getWritableDatabase());
                  return this.writableDb;
               }
            } catch (StackOverflowError e) {
               // Scans the overflow's stack trace; if no frame is named onCorruption the error is
               // rethrown unchanged.
               Log.w("statusrankingstore/stackoverflowerror");
               // an overflow raised from onCorruption means the database file is corrupt
               for(StackTraceElement element : e.getStackTrace()) {
                  if(element.getMethodName().equals("onCorruption")) {
                     Log.w("statusrankingstore/stackoverflowerror/corrupt/removing");
                     this.deleteDatabase();
                     this.writableDb = DatabaseUtils.wrap(super.getWritableDatabase());
                     return this.writableDb;
                  }
               }

               throw e;
            }

            return this.writableDb;
         }
      }

      /**
       * Same recovery as getWritableDb, plus one case: when a read-only open would need an
       * upgrade, it opens the writable handle and stores it as the readable one too.
       */
      public final synchronized Database getReadableDb() {
         if(this.readableDb != null && this.readableDb.isOpen()) {
            return this.readableDb;
         } else {
            try {
               this.readableDb = DatabaseUtils.wrap(super.getReadableDatabase());
            } catch (SQLiteDatabaseCorruptException e) {
               Log.w("statusrankingstore/corrupt/removing", e);
               this.deleteDatabase();
               this.readableDb = DatabaseUtils.wrap(super.getReadableDatabase());
               return this.readableDb;
            } catch (SQLiteException e) {
               String message = e.toString();
               if(message.contains("file is encrypted")) {
                  Log.w("statusrankingstore/encrypted/removing");
                  this.deleteDatabase();
                  this.readableDb = DatabaseUtils.wrap(super.getReadableDatabase());
                  return this.readableDb;
               }

               if(!message.contains("upgrade read-only database")) {
                  throw e;
               }

               Log.w("statusrankingstore/switching-to-writable");
               this.readableDb = this.getWritableDb();
               return this.readableDb;
            } catch (StackOverflowError e) {
               Log.w("statusrankingstore/stackoverflowerror");
               // an overflow raised from onCorruption means the database file is corrupt
               for(StackTraceElement element : e.getStackTrace()) {
                  if(element.getMethodName().equals("onCorruption")) {
                     Log.w("statusrankingstore/stackoverflowerror/corrupt/removing");
                     this.deleteDatabase();
                     this.readableDb = DatabaseUtils.wrap(super.getReadableDatabase());
                     return this.readableDb;
                  }
               }

               throw e;
            }

            return this.readableDb;
         }
      }

      /**
       * Returns whether the main file was deleted; the result of deleting the journal is ignored.
       */
      final synchronized boolean deleteDatabase() {
         this.close();
         Log.i("statusrankingstore/delete-database");
         boolean deleted = getDatabaseFile(this).delete();
         File file = getDatabaseFile(this);
         (new File(file.getParent(), file.getName() + "-journal")).delete();
         Log.i("statusrankingstore/delete-database/result=" + deleted);
         return deleted;
      }

      public static File getDatabaseFile(DatabaseHelper helper) {
         return helper.context.getDatabasePath("statusranking.db");
      }

      /**
       * Drops before creating so that upgrade and downgrade can call this to rebuild both tables;
       * the unique indexes allow one row per contact and event and one per type and event.
       */
      @Override
      public final void onCreate(SQLiteDatabase db) {
         db.execSQL("DROP TABLE IF EXISTS ranking");
         db.execSQL("CREATE TABLE ranking (_id INTEGER PRIMARY KEY AUTOINCREMENT,jid_row_id INTEGER NOT NULL,event INTEGER NOT NULL,last_update INTEGER NOT NULL,decay1 REAL NOT NULL,decay7 REAL NOT NULL,decay28 REAL NOT NULL,decay84 REAL NOT NULL);");
         db.execSQL("CREATE UNIQUE INDEX ranking_index ON ranking(jid_row_id, event)");
         db.execSQL("DROP TABLE IF EXISTS normalization");
         db.execSQL("CREATE TABLE normalization (_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER NOT NULL,event INTEGER NOT NULL,last_update INTEGER NOT NULL,decay1 REAL NOT NULL,decay7 REAL NOT NULL,decay28 REAL NOT NULL,decay84 REAL NOT NULL);");
         db.execSQL("CREATE UNIQUE INDEX normalization_index ON normalization(type, event)");
      }

      /**
       * Any downgrade rebuilds the schema, dropping all stored rankings and normalizations.
       */
      @Override
      public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         Log.i("statusrankingstore/downgrade from " + oldVersion + " to " + newVersion);
         this.onCreate(db);
      }

      /**
       * No upgrade step is defined, so every upgrade also rebuilds both tables and discards their
       * rows.
       */
      @Override
      public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         Log.i("statusrankingstore/upgrade from " + oldVersion + " to " + newVersion);
         Log.e("statusrankingstore/upgrade unknown old version");
         this.onCreate(db);
      }
   }
}
