/*
 * Rebuilds a SQLite database from text dumps run through SqliteShell. The schema is dumped,
 * cleaned and read into a sibling file with a "_new" suffix, then each table listed by .tables is
 * dumped, cleaned and read into it in turn. Cleaning rewrites a final ROLLBACK into a COMMIT and
 * blanks lines the new file must not replay, such as messages_fts shadow tables and sqlite_master
 * inserts. The schema must be loaded before the tables, because each table dump loses its leading
 * CREATE TABLE. Message counts of both files then decide whether the new file is renamed over the
 * original.
 */
package com.NorviLin.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.NorviLin.data.db.Database;

import com.lanvedor.SqliteShell;
import com.lanvedor.util.CacheFileUtils;
import com.lanvedor.util.CloseUtils;
import com.lanvedor.util.Log;
import com.lanvedor.util.StreamUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public final class SqliteRepair {
   // Dumps the schema and every table of the original database into a fresh file and
   // replaces the original with it when enough messages were restored.
   public static boolean recoverDatabase(Context context, DatabaseFiles files, File original, AtomicReference<Double> reference) {
      try {
         // Without this native library no dump can run, so recovery returns false before touching
         // any file.
         System.loadLibrary("sqlite");
      } catch(UnsatisfiedLinkError e) {
         Log.e("libsqlite is not present on device, cannot perform dump and restore.", e);
         return false;
      }

      if(!original.exists()) {
         Log.e(String.format(Locale.ENGLISH, "sqlite-repair/recover-database original database (%s) does not exist.", new Object[]{original.getAbsolutePath()}));
         return false;
      } else {
         File restoredFile = new File(original.getAbsolutePath() + "_new");
         // A leftover file from an earlier attempt is removed so the schema is read into an empty
         // database.
         CacheFileUtils.deleteFile(restoredFile);
         files.ensureFreeSpace(original.length() * 2L);

         double restored;
         double orig;
         try {
            StringBuilder out = new StringBuilder();
            Log.i(out.append("sqlite-repair/recover-database dbFile is ").append(original.getAbsolutePath()).append(" (Size: ").append(original.length()).append(")").toString());
            // Tables are loaded only after the schema exists, since cleanupPerTableDump blanks
            // each dump's leading CREATE TABLE.
            if(!copySchema(original, restoredFile, context)) {
               return false;
            }

            List<String> tableNames = getTableNames(original, context);
            // A null list (the .tables command failed) and an empty list both end recovery with
            // false.
            if(tableNames != null && tableNames.size() != 0) {
               for(int i = 0; i < tableNames.size(); ++i) {
                  Log.i(String.format(Locale.ENGLISH, "sqlite-repair/recover-database/reading-table %d/%d: %s", new Object[]{Integer.valueOf(i + 1), Integer.valueOf(tableNames.size()), tableNames.get(i)}));
                  String tableName = tableNames.get(i);

                  // Every table reuses this one scratch file. Deleting it before the dump and
                  // again in the finally block keeps one table's rows from being read in with the
                  // next.
                  File file = new File(context.getFilesDir(), "tmp_db_dump_table");
                  CacheFileUtils.deleteFile(file);

                  try {
                     String dumpCommand = String.format(Locale.ENGLISH, ".dump %s", tableName);
                     // A failed dump is only logged and the loop goes on; the message counts below
                     // decide whether too much was lost.
                     if(SqliteShell.executeMetaCommand(original.getAbsolutePath(), file.getAbsolutePath(), dumpCommand) != 0) {
                        Log.e("sqlite-repair/recover-database-table/failed \"" + dumpCommand + "\"");
                     } else {
                        Log.i("sqlite-repair/recover-database-table/success \"" + dumpCommand + "\" dump size:" + file.length());
                     }

                     cleanupPerTableDump(file);
                     // The exit code of the read is ignored, so a table that fails to load does
                     // not stop the remaining tables.
                     SqliteShell.executeMetaCommand(restoredFile.getAbsolutePath(), "/dev/null", buildReadCommand(file));
                  } finally {
                     CacheFileUtils.deleteFile(file);
                  }
               }

               Log.i("sqlite-repair/set-db-version " + restoredFile.getAbsolutePath());
               SQLiteDatabase db = SQLiteDatabase.openDatabase(restoredFile.getAbsolutePath(), null, Database.OPEN_FLAGS);
               db.setVersion(1);
               db.close();
               long origCount = getMessageCount(original);
               long restoredCount = getMessageCount(restoredFile);
               Log.i("sqlite-repair/check-restored-db/orig number of messages \"" + original.getAbsolutePath() + "\" is " + origCount);
               Log.i("sqlite-repair/check-restored-db/restored number of messages \"" + restoredFile.getAbsolutePath() + "\" is " + restoredCount);
               restored = restoredCount;
               orig = origCount;
               Log.i(new StringBuilder().append("sqlite-repair/check-restored-db/ratio ").append(restored * 100.0D / orig).toString());
               // An unreadable restored count stores -1 in the reference and rejects the file.
               if(restoredCount < 0L) {
                  reference.set(Double.valueOf(-1.0D));
                  return false;
               } else {
                  boolean accepted = false;
                  // When the original count can't be read (-1) but the restored file has messages,
                  // 101 is stored. With orig at -1 the ratio below is negative, so that value
                  // stands.
                  if(origCount <= 0L && restoredCount > 0L) {
                     reference.set(Double.valueOf(101.0D));
                     accepted = true;
                  }

                  // Example: 400 restored of 1000 gives 0.4, so 40.0 is stored and the file is
                  // accepted. 200 of 1000 gives 0.2, under the 0.3 floor, so nothing is stored
                  // here and false is returned.
                  double ratio = restored / orig;
                  if(ratio >= 0.3D) {
                     reference.set(Double.valueOf(ratio * 100.0D));
                     accepted = true;
                  }

                  // Only an accepted file is renamed over the original, and the rename's result is
                  // returned. A rejected _new file stays on disk until the next attempt deletes it
                  // at the start.
                  return accepted?restoredFile.renameTo(original):false;
               }
            } else {
               Log.i("sqlite-repair/recover-database/failed-to-get-tables " + original);
               return false;
            }
         } catch (Exception e) {
            // Any exception, including IO failures from the cleanup helpers, ends recovery with
            // false.
            Log.e("Error while restoring dbFile " + original.getAbsolutePath(), e);
            return false;
         }
      }
   }

   private static boolean copySchema(File dbFile, File dbFileNew, Context context) throws IOException {
      File tmpFile = new File(context.getFilesDir(), "tmp_db_dump_schema");
      // The .read command is built for the scratch file's path, which the .schema dump then fills.
      String cmd = buildReadCommand(tmpFile);
      CacheFileUtils.deleteFile(tmpFile);

      boolean copied;
      try {
         if(SqliteShell.executeMetaCommand(dbFile.getAbsolutePath(), tmpFile.getAbsolutePath(), ".schema") != 0) {
            Log.e("sqlite-repair/copy-schema/failed \".schema\"");
            // On failure, whatever output reached the scratch file is logged before giving up.
            Log.i("sqlite-repair/copy-schema/result of command \".schema\" is \"" + StreamUtils.readAll(new FileInputStream(tmpFile)) + "\"");
            return false;
         }

         Log.i("sqlite-repair/copy-schema/success \".schema\"");
         // The boolean result of the cleanup is not checked here.
         cleanSchemaDump(tmpFile);
         // The cleaned schema is replayed into the new file; its output is discarded and only the
         // exit code counts.
         if(SqliteShell.executeMetaCommand(dbFileNew.getAbsolutePath(), "/dev/null", cmd) != 0) {
            return false;
         }

         copied = true;
      } finally {
         // The scratch file is removed whether or not either command succeeded.
         CacheFileUtils.deleteFile(tmpFile);
      }

      return copied;
   }

   // Returns -1 when the count can't be read.
   private static int getMessageCount(File dbFile) {
      SQLiteDatabase db = null;
      Cursor cursor = null;

      try {
         db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, Database.OPEN_FLAGS);
         cursor = db.rawQuery("SELECT COUNT(*) from messages", null);
         if(cursor == null) {
            // A null cursor is treated like an unreadable count.
            return -1;
         }

         if(cursor.moveToNext()) {
            return cursor.getInt(0) - 1;
         }
      } catch (Exception e) {
         Log.e("msgstore/getMessageCountInDb error while trying to retrieve messages count in " + dbFile.getAbsolutePath(), e);
         return -1;
      } finally {
         // Cursor and database are closed on every path, including the early returns.
         if(cursor != null) {
            cursor.close();
         }

         if(db != null) {
            db.close();
         }

      }

      return -1;
   }

   private static boolean cleanSchemaDump(File schemaDump) throws IOException {
      File cleanSchema = new File(schemaDump.getAbsolutePath() + ".tmp");
      Log.i("sqlite-repair/clean-schema-dump");
      // If deleteFile reports that the stale .tmp file could not be removed, nothing is cleaned
      // and false is returned.
      if(!CacheFileUtils.deleteFile(cleanSchema)) {
         return false;
      } else {
         try (BufferedReader schemaDumpReader = openReader(schemaDump)) {
            try (BufferedWriter cleanSchemaWriter = openWriter(cleanSchema)) {
               String nextLine;
               // Reading one line ahead tells the loop when it is on the last line. That line is
               // the only one whose ROLLBACK; is rewritten.
               for(String line = schemaDumpReader.readLine(); line != null; line = nextLine) {
                  nextLine = schemaDumpReader.readLine();
                  if(nextLine == null && line.toUpperCase(Locale.US).contains("ROLLBACK;")) {
                     Log.i("sqlite-repair/clean-schema-dump replacing following statement with \'commit transaction\': " + line);
                     // A dump ending in ROLLBACK would undo everything it created when read back,
                     // and COMMIT TRANSACTION keeps it. The whole line is upper-cased by this, not
                     // only the keyword.
                     line = line.toUpperCase(Locale.US).replace("ROLLBACK;", "COMMIT TRANSACTION;");
                  }

                  if(line.toUpperCase(Locale.US).startsWith("CREATE TABLE 'MESSAGES_FTS_")) {
                     Log.i("sqlite-repair/clean-schema-dump creation of virtual table messages_fts will take care of this, ignoring: " + line);
                     // The line is blanked rather than skipped, so the output keeps one line per
                     // input line. Only single-quoted names match here, unlike in the per-table
                     // cleanup.
                     line = "";
                  }

                  cleanSchemaWriter.write(line);
                  cleanSchemaWriter.write("\n");
               }
            }
         }

         // The cleaned copy replaces the dump only if the dump can first be deleted; either
         // failure returns false.
         return !schemaDump.delete()?false:cleanSchema.renameTo(schemaDump);
      }
   }

   private static List<String> getTableNames(File dbFile, Context context) throws IOException {
      // This uses the same scratch name as the per-table dumps. The table loop deletes it before
      // each dump, so this listing is never read in as table data.
      File fileTableNames = new File(context.getFilesDir(), "tmp_db_dump_table");
      String cmd = ".tables";
      int result = SqliteShell.executeMetaCommand(dbFile.getAbsolutePath(), fileTableNames.getAbsolutePath(), ".tables");
      if(result != 0) {
         Log.e("sqlite-repair/get-tables/failed \"" + cmd + "\"");
         return null;
      } else {
         Log.i("sqlite-repair/get-tables/success \"" + cmd + "\" dump size:" + fileTableNames.length());
         List<String> rv = new ArrayList<>();

         try (FileInputStream inputStream = new FileInputStream(fileTableNames)) {
            // Names are split on tabs, line breaks, commas and spaces, and empty pieces are
            // dropped. For example, "messages   chat_list\n" gives [messages, chat_list].
            String[] names = TextUtils.split(StreamUtils.readAll(inputStream), "[\\t\\n\\r, ]");

            for(String tableName : names) {
               tableName = tableName.trim();
               if(tableName.length() > 0) {
                  rv.add(tableName);
               }
            }
         }

         Log.i("sqlite-repair/get-tables/ " + TextUtils.join(",", rv));
         return rv;
      }
   }

   private static String buildReadCommand(File dbFile) {
      return String.format(Locale.ENGLISH, ".read %s", new Object[]{dbFile.getAbsolutePath()});
   }

   private static boolean cleanupPerTableDump(File tableDump) throws IOException {
      File cleanTableDump = new File(tableDump.getAbsolutePath() + ".tmp");
      // A leftover .tmp file that can't be deleted aborts the cleanup before the dump is read.
      if(cleanTableDump.exists()) {
         Log.i("sqlite-repair/cleanup-per-table-dump-file deleting " + cleanTableDump);
         if(!cleanTableDump.delete()) {
            Log.w("sqlite-repair/cleanup-per-table-dump-file failed to delete " + cleanTableDump);
            return false;
         }
      }

      Log.i("sqlite-repair/cleanup-per-table-dump-file " + tableDump.getAbsolutePath());
      try (BufferedReader tableDumpReader = openReader(tableDump)) {
         try (BufferedWriter cleanTableDumpWriter = openWriter(cleanTableDump)) {
            String line = tableDumpReader.readLine();
            // Only the first line is checked for a CREATE TABLE statement.
            boolean firstLine = true;

            while(line != null) {
               String nextLine = tableDumpReader.readLine();
               // As in the schema cleanup, only a ROLLBACK; on the last line becomes a commit, so
               // the table's rows are kept when read back.
               if(nextLine == null && line.toUpperCase(Locale.US).contains("ROLLBACK;")) {
                  Log.i("sqlite-repair/cleanup-per-table-dump-file replacing following statement with \'commit transaction\': " + line);
                  line = line.toUpperCase(Locale.US).replace("ROLLBACK;", "COMMIT TRANSACTION;");
               }

               // Double quotes become single quotes for this test only, so messages_fts_ shadow
               // tables are caught in either quoting style.
               if(line.toUpperCase(Locale.US).replace("\"", "\'").startsWith("CREATE TABLE \'MESSAGES_FTS_")) {
                  Log.i("sqlite-repair/cleanup-per-table-dump-file creation of virtual table messages_fts will take care of this, ignoring: " + line);
                  line = "";
               }

               if(firstLine) {
                  // The schema was already read into the new file, so replaying the table's own
                  // CREATE TABLE there would collide with the existing table. It is blanked
                  // instead.
                  if(line.toUpperCase(Locale.US).startsWith("CREATE TABLE ")) {
                     Log.i("sqlite-repair/cleanup-per-table-dump-file transaction started, ignoring: " + line);
                     line = "";
                  }

                  firstLine = false;
               }

               // Direct inserts into sqlite_master are never replayed into the new file.
               if(line.toUpperCase(Locale.US).startsWith("INSERT INTO SQLITE_MASTER")) {
                  Log.i("sqlite-repair/cleanup-per-table-dump-file ignoring: " + line);
                  line = "";
               }

               cleanTableDumpWriter.write(line);
               cleanTableDumpWriter.write("\n");
               line = nextLine;
            }
         }
      }

      // The original dump must be deleted before the cleaned copy takes its name; false means the
      // .read that follows uses whatever file is left.
      return !tableDump.delete()?false:cleanTableDump.renameTo(tableDump);
   }

   private static BufferedReader openReader(File file) throws FileNotFoundException, UnsupportedEncodingException {
      // ISO-8859-1 maps every byte to one char and back, so dump bytes in any encoding pass
      // through the line cleaners unchanged.
      return new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
   }

   private static BufferedWriter openWriter(File file) throws FileNotFoundException, UnsupportedEncodingException {
      FileOutputStream outputStream = new FileOutputStream(file);

      try {
         return new BufferedWriter(new OutputStreamWriter(outputStream, "ISO-8859-1"));
      } catch (UnsupportedEncodingException e) {
         // If the writer can't be built, the stream that is already open is closed so the file
         // handle is not leaked.
         CloseUtils.closeQuietly(outputStream);
         throw e;
      }
   }
}
