/*
 * Holds the message store's compiled SQLite statements in a lazily created singleton. prepare
 * compares the helper's current writable Database with the one it last compiled against and
 * recompiles every statement only when they differ, so callers must call prepare or ensureOpen
 * before using any statement field. After reset, the next prepare recompiles even if the helper
 * hands back the same object. The message insert and update statements take their parameters in
 * the positions that MessageStatementBinder binds.
 */
package com.NorviLin.data;

import android.database.sqlite.SQLiteStatement;

import com.NorviLin.data.db.Database;

/**
 * The message store's compiled statements, compiled on first use against the open database and
 * again after it was reopened.
 */
public final class MessageStatements {
    private static volatile MessageStatements instance;
    /**
     * This order fixes the parameter positions that MessageStatementBinder.bindInsert uses; adding
     * or moving a column means changing the binder and the 31 placeholders in INSERT_VALUES too.
     */
    static final String INSERT_COLUMNS = "key_remote_jid, key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, receipt_server_timestamp, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, media_enc_hash, payment_transaction_id";
    private static final String INSERT_VALUES = " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * The SET order matches bindContent (22 columns) followed by bindTail (5), and the three key
     * parameters of the WHERE clause come after them, 30 parameters in all.
     */
    static final String UPDATE_SET = " SET status=?, needs_push=?, data=?, timestamp=?, media_url=?, media_mime_type=?, media_wa_type=?, media_size=?, media_name=?, media_caption=?, media_hash=?, media_duration=?, origin=?, latitude=?, longitude=?, thumb_image=?, remote_resource=?, receipt_server_timestamp=?, raw_data=?, recipient_count=?, participant_hash=?, starred=?, mentioned_jids=?, multicast_id=?, edit_version=?, media_enc_hash=?, payment_transaction_id=? WHERE key_remote_jid=? AND key_from_me=? AND key_id=?";
    private final DatabaseHelper databaseHelper;
    private Database database;
    SQLiteStatement insertMessage;
    SQLiteStatement insertQuoted;
    SQLiteStatement updateMessage;
    SQLiteStatement updateQuoted;
    SQLiteStatement updateReceipt;
    SQLiteStatement updateBroadcastReceipt;
    SQLiteStatement updateBroadcastMessage;
    SQLiteStatement insertMediaRefStatement;
    SQLiteStatement updateMediaRefCountStatement;
    SQLiteStatement updateMediaRefPathStatement;
    SQLiteStatement deleteMediaRefStatement;

    private MessageStatements(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public static MessageStatements getInstance() {
        // Double-checked locking on the volatile field yields one instance even when several
        // threads make the first call at once.
        if (instance == null) {
            synchronized (MessageStatements.class) {
                if (instance == null) {
                    instance = new MessageStatements(DatabaseLocks.getInstance().databaseHelper);
                }
            }
        }
        return instance;
    }

    final synchronized void prepare() {
        Database open = this.databaseHelper.getWritableDatabase();
        // Same object as before, so the compiled statements still belong to it and nothing is
        // recompiled.
        if (open == this.database) {
            return;
        }
        this.database = open;
        this.insertMessage = open.compileStatement("INSERT INTO messages(" + INSERT_COLUMNS + ")" + INSERT_VALUES);
        // messages_quotes takes the same columns as messages, so the same binder fills
        // insertQuoted and updateQuoted.
        this.insertQuoted = open.compileStatement("INSERT INTO messages_quotes(" + INSERT_COLUMNS + ")" + INSERT_VALUES);
        this.updateMessage = open.compileStatement("UPDATE messages" + UPDATE_SET);
        this.updateQuoted = open.compileStatement("UPDATE messages_quotes" + UPDATE_SET);
        this.updateReceipt = open.compileStatement("UPDATE messages SET status=?, receipt_server_timestamp=?, recipient_count=? WHERE key_remote_jid=? AND key_from_me=? AND key_id=?");
        // a broadcast and its per-recipient copies share timestamp and key id
        this.updateBroadcastReceipt = open.compileStatement("UPDATE messages SET status=?, receipt_server_timestamp=?, recipient_count=? WHERE timestamp=? AND key_from_me=? AND key_id=?");
        // Matches every own message with this key id, whatever the chat, so all copies of a
        // broadcast change together; its 19 SET values come in their own order, unlike UPDATE_SET,
        // with the key id as parameter 20.
        this.updateBroadcastMessage = open.compileStatement("UPDATE messages SET status=?, needs_push=?, thumb_image=?, data=?, timestamp=?, media_url=?, media_mime_type=?, media_wa_type=?, media_size=?, media_name=?, media_caption=?, media_hash=?, media_duration=?, origin=?, latitude=?, longitude=?, mentioned_jids=?, participant_hash=?, raw_data=? WHERE key_from_me=1 AND key_id=?");
        this.insertMediaRefStatement = open.compileStatement("INSERT INTO media_refs(path, ref_count) VALUES (?,?)");
        // The bound amount is added to ref_count, so a negative value decrements it; the path is
        // the second parameter.
        this.updateMediaRefCountStatement = open.compileStatement("UPDATE media_refs SET ref_count=ref_count+? WHERE path=?");
        this.updateMediaRefPathStatement = open.compileStatement("UPDATE media_refs SET path=? WHERE path=?");
        this.deleteMediaRefStatement = open.compileStatement("DELETE FROM media_refs WHERE path=?");
    }

    /**
     * Same as prepare, for callers that only need the statements to match the open database.
     */
    final void ensureOpen() {
        prepare();
    }

    /** Forgets the statements of a closed database; prepare compiles them anew. */
    final synchronized void reset() {
        this.database = null;
    }
}
