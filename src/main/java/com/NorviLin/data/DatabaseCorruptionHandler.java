/*
 * Responds to database corruption by handing the message store file to
 * DatabaseFiles.handleCorruption. The three package-level entry points first close the shared
 * DatabaseHelper, while the platform callback passes the file on without closing anything.
 */
package com.NorviLin.data;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.NorviLin.core.AppComponent;

import java.io.File;

final class DatabaseCorruptionHandler implements DatabaseErrorHandler {

   private static volatile DatabaseCorruptionHandler instance;

   private final File databaseFile;


   DatabaseCorruptionHandler(File databaseFile) {
      this.databaseFile = databaseFile;
   }

   /**
    * Built lazily on first call, pointing at the file the app context reports for
    * DatabaseHelper.NAME.
    */
   static DatabaseCorruptionHandler getInstance() {
      if(instance == null) {
         instance = new DatabaseCorruptionHandler(AppComponent.instance.context.getDatabasePath(DatabaseHelper.NAME));
      }
      return instance;
   }

   /**
    * A query found the open message store corrupt: it is closed before its file is handled.
    */
   final void onCorrupted() {
      DatabaseLocks.getInstance().databaseHelper.close();
      DatabaseFiles.handleCorruption(this.databaseFile);
   }

   final void onCorruption() {
      onCorrupted();
   }

   final void onDatabaseCorrupted() {
      onCorrupted();
   }

   /**
    * Called by the Android SQLite layer on corruption; the database argument is unused and only
    * the stored file is handled.
    */
   @Override
   public final void onCorruption(SQLiteDatabase database) {
      DatabaseFiles.handleCorruption(this.databaseFile);
   }
}
