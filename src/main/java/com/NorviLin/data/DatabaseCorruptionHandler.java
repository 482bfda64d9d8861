package com.NorviLin.data;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Delegates SQLite corruption handling for one database file to DatabaseFiles.
 */
final class DatabaseCorruptionHandler implements DatabaseErrorHandler {

   private final File databaseFile;


   DatabaseCorruptionHandler(File databaseFile) {
      this.databaseFile = databaseFile;
   }

   @Override
   public final void onCorruption(SQLiteDatabase database) {
      DatabaseFiles.handleCorruption(this.databaseFile);
   }
}
