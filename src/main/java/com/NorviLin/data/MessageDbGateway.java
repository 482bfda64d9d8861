/*
 * Deletes the rows a ChatEntry selects and returns how many were removed. It takes a direct delete
 * or a count-then-delete path, depending on whether the database uses FTS. Corruption becomes a
 * listener callback instead of an exception.
 */
package com.NorviLin.data;

import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Handler;

import com.NorviLin.data.db.Database;
import com.lanvedor.util.Log;

public class MessageDbGateway {
   public static volatile MessageDbGateway instance;
   private final Database database;
   final Handler handler;
   private final DatabaseCorruptionHandler corruptionListener;
   final ChatRepository statements;

   public MessageDbGateway(Database database, ChatRepository statements, HandlerFactory handlerProvider, DatabaseCorruptionHandler corruptionListener) {
      this.database = database;
      this.statements = statements;
      this.corruptionListener = corruptionListener;
      // The handler is taken from the factory once, here, and kept for the object's lifetime.
      this.handler = handlerProvider.getHandler();
   }

   // With FTS in use, matching rows are counted first and only deleted when there are any.
   final int delete(ChatEntry chatEntry) {
      try {
         Database sqlDatabase = this.database;
         if (!sqlDatabase.usesFts()) {
            // Without FTS, the row count is whatever deleteWhere reports.
            return sqlDatabase.deleteWhere(chatEntry.deleteQuery(), chatEntry.args);
         }
         int changedRows = sqlDatabase.countRows(chatEntry.countQuery(), chatEntry.args);
         if (changedRows > 0) {
            sqlDatabase.deleteWhere(chatEntry.deleteQuery(), chatEntry.args);
            // The delete's own result is ignored; callers get the earlier count.
            return changedRows;
         }
      }
      catch (SQLiteDatabaseCorruptException e) {
         Log.e(e);
         // Corruption is reported to the listener and swallowed, so the caller sees 0 rows instead
         // of an exception.
         this.corruptionListener.onCorruption();
         return 0;
      }
      catch (Error | RuntimeException ex) {
         Log.e(ex);
         throw ex;
      }
      return 0;
   }
}
