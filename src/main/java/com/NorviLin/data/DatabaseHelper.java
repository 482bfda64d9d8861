/*
 * Holds one shared Database wrapper over msgstore.db, opened lazily through an inner
 * SQLiteOpenHelper that builds the whole schema in a single onCreate pass at version 1.
 * getWritableDatabase, getReadableDatabase and getDatabase all return the same wrapper and reopen
 * it after close; ready mirrors whether that wrapper is open. Corruption found while opening goes
 * to a DatabaseCorruptionHandler bound to the same path that getDatabaseFile returns. Callers such
 * as ContactSettings run raw SQL on the wrapper and read rows by the column names created here.
 */
package com.NorviLin.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.NorviLin.data.db.Database;
import com.lanvedor.util.Log;

import java.io.File;

/**
 * Opens msgstore.db and creates its schema. Row ids of 1 mean "none" in the pointer columns
 * (message_table_id...), so messages row 1 is a placeholder inserted at creation.
 */
public class DatabaseHelper {
    /**
     * Both OpenHelper and getDatabaseFile resolve this name through getDatabasePath, so they
     * always name the same file.
     */
    static final String NAME = "msgstore.db";
    private final Context context;
    private final OpenHelper openHelper;
    /**
     * Cached wrapper guarded by this object's monitor; it is replaced when null or found closed.
     */
    private Database database;
    /** The database has been opened (its schema made) and not closed since. */
    public volatile boolean ready;

    DatabaseHelper(Context context) {
        this.context = context;
        this.openHelper = new OpenHelper(context);
    }

    /**
     * Synchronized so two threads opening at once share one wrapper. The first call may run
     * onCreate, including the placeholder insert, before it returns. After close, the next call
     * opens a fresh wrapper and sets ready again.
     */
    public final synchronized Database getWritableDatabase() {
        if (this.database == null || !this.database.isOpen()) {
            this.database = new Database(this.openHelper.getWritableDatabase());
            this.ready = true;
        }
        return this.database;
    }

    /**
     * No separate read-only connection is opened.
     */
    public final Database getReadableDatabase() {
        return getWritableDatabase();
    }

    public final Database getDatabase() {
        return getWritableDatabase();
    }

    /**
     * Closes the helper's connection and drops the wrapper, so a later getWritableDatabase reopens
     * it. ready is cleared under the same lock.
     */
    public final synchronized void close() {
        this.openHelper.close();
        this.database = null;
        this.ready = false;
    }

    /** True when the open database has the table; older databases may lack newer tables. */
    public final boolean hasTable(String name) {
        // The name is bound as a parameter, and the result is true as soon as one matching
        // sqlite_master row exists. The cursor is closed either way, and calling this opens the
        // database if needed.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{name})) {
            return cursor.moveToFirst();
        }
    }

    public static File getDatabaseFile(DatabaseHelper helper) {
        return helper.context.getDatabasePath(NAME);
    }

    private static final class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            // Schema version 1. The error handler receives the path of this same file.
            super(context, NAME, null, 1, new DatabaseCorruptionHandler(context.getDatabasePath(NAME)));
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            Log.i("msgstore/create");
            // The columns ContactSettings filters on are key_remote_jid for the chat, key_from_me
            // as 1 for own messages, remote_resource for the sender it matches, and media_wa_type
            // for the excluded values.
            db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,key_remote_jid TEXT NOT NULL,key_from_me INTEGER,key_id TEXT NOT NULL,status INTEGER,needs_push INTEGER,data TEXT,timestamp INTEGER,media_url TEXT,media_mime_type TEXT,media_wa_type INTEGER,media_size INTEGER,media_name TEXT,media_caption TEXT,media_hash TEXT,media_duration INTEGER,origin INTEGER,latitude REAL,longitude REAL,thumb_image TEXT,remote_resource TEXT,received_timestamp INTEGER,send_timestamp INTEGER,receipt_server_timestamp INTEGER,receipt_device_timestamp INTEGER,read_device_timestamp INTEGER,played_device_timestamp INTEGER,raw_data BLOB,recipient_count INTEGER,participant_hash TEXT,starred INTEGER,quoted_row_id INTEGER,mentioned_jids TEXT,multicast_id TEXT,edit_version INTEGER,media_enc_hash TEXT,payment_transaction_id TEXT,forwarded INTEGER,preview_type INTEGER,send_count INTEGER)");
            // One row per chat, direction and key id: inserting a second message with the same
            // three values violates this index.
            db.execSQL("CREATE UNIQUE INDEX messages_key_index ON messages (key_remote_jid, key_from_me, key_id)");
            // Serves per-chat reads in row order, such as WHERE key_remote_jid='status@broadcast'
            // ORDER BY _id.
            db.execSQL("CREATE INDEX messages_jid_id_index ON messages (key_remote_jid, _id)");
            // After this explicit _id of 1, AUTOINCREMENT gives the first real message _id 2 and
            // never reuses 1. A pointer column holding 1 can therefore only mean the placeholder,
            // and its '-1' key values keep it out of real chat queries.
            db.execSQL("INSERT INTO messages (_id, key_remote_jid, key_from_me, key_id, status, media_wa_type) VALUES (1, '-1', 0, '-1', -1, -1)");
            // Same column list and order as messages, with its own AUTOINCREMENT _id, but none of
            // the messages indexes.
            db.execSQL("CREATE TABLE messages_quotes (_id INTEGER PRIMARY KEY AUTOINCREMENT,key_remote_jid TEXT NOT NULL,key_from_me INTEGER,key_id TEXT NOT NULL,status INTEGER,needs_push INTEGER,data TEXT,timestamp INTEGER,media_url TEXT,media_mime_type TEXT,media_wa_type INTEGER,media_size INTEGER,media_name TEXT,media_caption TEXT,media_hash TEXT,media_duration INTEGER,origin INTEGER,latitude REAL,longitude REAL,thumb_image TEXT,remote_resource TEXT,received_timestamp INTEGER,send_timestamp INTEGER,receipt_server_timestamp INTEGER,receipt_device_timestamp INTEGER,read_device_timestamp INTEGER,played_device_timestamp INTEGER,raw_data BLOB,recipient_count INTEGER,participant_hash TEXT,starred INTEGER,quoted_row_id INTEGER,mentioned_jids TEXT,multicast_id TEXT,edit_version INTEGER,media_enc_hash TEXT,payment_transaction_id TEXT,forwarded INTEGER,preview_type INTEGER,send_count INTEGER)");
            // chat_list: one row per chat (ChatInfo in memory). message_table_id is the message the chat list shows,
            // last_message_table_id the newest row, last_read_*/last_important_* are row pointers
            // into messages; unseen_* are counters; archived, plaintext_disabled, my_messages
            // (-1/0/1), show_group_description and vcard_ui_dismissed are flags.
            db.execSQL("CREATE TABLE chat_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,key_remote_jid TEXT UNIQUE,message_table_id INTEGER,subject TEXT,creation INTEGER,last_read_message_table_id INTEGER,last_read_receipt_sent_message_table_id INTEGER,archived INTEGER,sort_timestamp INTEGER,mod_tag INTEGER,gen REAL,my_messages INTEGER,plaintext_disabled INTEGER,last_message_table_id INTEGER,unseen_message_count INTEGER,unseen_missed_calls_count INTEGER,unseen_row_count INTEGER,unseen_earliest_message_received_time INTEGER,last_important_message_table_id INTEGER,show_group_description INTEGER,spam_detection INTEGER,vcard_ui_dismissed INTEGER,change_number_notified_message_id INTEGER)");
            // chat_view: chat_list under the names that MessageQueries.CHAT_VIEW_COLUMNS reads.
            db.execSQL("CREATE VIEW chat_view AS SELECT key_remote_jid AS raw_string_jid, message_table_id AS display_message_row_id, last_read_message_table_id AS last_read_message_row_id, last_read_receipt_sent_message_table_id AS last_read_receipt_sent_message_row_id, archived, sort_timestamp, mod_tag, gen, spam_detection, plaintext_disabled, vcard_ui_dismissed, change_number_notified_message_id AS change_number_notified_message_row_id, subject, last_message_table_id AS last_message_row_id, unseen_message_count, unseen_missed_calls_count, unseen_row_count, unseen_earliest_message_received_time, last_important_message_table_id AS last_important_message_row_id, show_group_description, creation, my_messages FROM chat_list");
            // One row per distinct raw jid string, since raw_string is UNIQUE; user and server
            // must be present.
            db.execSQL("CREATE TABLE jid (_id INTEGER PRIMARY KEY AUTOINCREMENT,user TEXT NOT NULL,server TEXT NOT NULL,agent INTEGER,type INTEGER,raw_string TEXT UNIQUE)");
            // chat: the jid-keyed layout of chat_list, same columns under their chat_view names.
            db.execSQL("CREATE TABLE chat (_id INTEGER PRIMARY KEY AUTOINCREMENT,jid_row_id INTEGER UNIQUE,display_message_row_id INTEGER,last_message_row_id INTEGER,last_read_message_row_id INTEGER,last_read_receipt_sent_message_row_id INTEGER,last_important_message_row_id INTEGER,archived INTEGER,sort_timestamp INTEGER,mod_tag INTEGER,gen REAL,spam_detection INTEGER,unseen_earliest_message_received_time INTEGER,unseen_message_count INTEGER,unseen_missed_calls_count INTEGER,unseen_row_count INTEGER,plaintext_disabled INTEGER,vcard_ui_dismissed INTEGER,change_number_notified_message_row_id INTEGER,show_group_description INTEGER,subject TEXT,created_timestamp INTEGER,my_messages INTEGER)");
            // One row per status sender (key_remote_jid is UNIQUE). The *_table_id columns point
            // at messages rows, and unseen_count and total_count are kept beside them.
            db.execSQL("CREATE TABLE status_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,key_remote_jid TEXT UNIQUE,message_table_id INTEGER,last_read_message_table_id INTEGER,last_read_receipt_sent_message_table_id INTEGER,first_unread_message_table_id INTEGER,autodownload_limit_message_table_id INTEGER,timestamp INTEGER,unseen_count INTEGER,total_count INTEGER)");
            // Nothing is unique here, so one message key can have several rows, for instance one
            // per remote_resource, each with its own delivery, read and played times.
            db.execSQL("CREATE TABLE receipts (_id INTEGER PRIMARY KEY AUTOINCREMENT,key_remote_jid TEXT NOT NULL,key_id TEXT NOT NULL,remote_resource TEXT,receipt_device_timestamp INTEGER,read_device_timestamp INTEGER,played_device_timestamp INTEGER)");
            db.execSQL("CREATE INDEX receipts_key_index ON receipts (key_remote_jid, key_id)");
            // key_remote_jid is not unique, so one chat can have several job rows at once.
            db.execSQL("CREATE TABLE deleted_chat_jobs (_id INTEGER PRIMARY KEY AUTOINCREMENT,key_remote_jid TEXT NOT NULL,block_size INTEGER,deleted_message_id INTEGER,deleted_starred_message_id INTEGER,deleted_messages_remove_files BOOLEAN,deleted_message_categories TEXT)");
            db.execSQL("CREATE TABLE frequents (_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT NOT NULL,type INTEGER NOT NULL,message_count INTEGER NOT NULL)");
            // Declared with no columns, so FTS3 gives it its single default column, content.
            db.execSQL("CREATE VIRTUAL TABLE messages_fts USING FTS3()");
            db.execSQL("CREATE TABLE messages_links (_id INTEGER PRIMARY KEY AUTOINCREMENT,key_remote_jid TEXT,message_row_id INTEGER,link_index INTEGER)");
            db.execSQL("CREATE TABLE messages_vcards (_id INTEGER PRIMARY KEY AUTOINCREMENT,message_row_id INTEGER,sender_jid TEXT,vcard TEXT,chat_jid TEXT)");
            db.execSQL("CREATE TABLE messages_vcards_jids (_id INTEGER PRIMARY KEY AUTOINCREMENT,message_row_id INTEGER,vcard_jid TEXT,vcard_row_id INTEGER)");
            // Has no declared _id. The unique index below allows one thumbnail per message key.
            db.execSQL("CREATE TABLE message_thumbnails (thumbnail BLOB,timestamp DATETIME,key_remote_jid TEXT NOT NULL,key_from_me INTEGER,key_id TEXT NOT NULL)");
            db.execSQL("CREATE UNIQUE INDEX message_thumbnails_key_index ON message_thumbnails (key_remote_jid, key_from_me, key_id)");
            db.execSQL("CREATE TABLE media_streaming_sidecar (_id INTEGER PRIMARY KEY AUTOINCREMENT,sidecar BLOB,timestamp DATETIME,key_remote_jid TEXT NOT NULL,key_from_me INTEGER,key_id TEXT NOT NULL)");
            db.execSQL("CREATE UNIQUE INDEX media_streaming_sidecar_key_index ON media_streaming_sidecar (key_remote_jid, key_from_me, key_id)");
            // message_row_id is the primary key, so each message has at most one product row.
            db.execSQL("CREATE TABLE message_product (message_row_id INTEGER PRIMARY KEY,business_owner_jid INTEGER,product_id TEXT,title TEXT,description TEXT,currency_code TEXT,amount_1000 INTEGER)");
            // Also keyed by message_row_id, so at most one row per message.
            db.execSQL("CREATE TABLE messages_dehydrated_hsm (message_row_id INTEGER PRIMARY KEY,message_elementname TEXT,message_namespace TEXT,message_lg TEXT)");
            db.execSQL("CREATE TABLE call_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT,message_row_id INTEGER,transaction_id INTEGER,timestamp INTEGER,video_call INTEGER,duration INTEGER,call_result INTEGER,bytes_transferred INTEGER)");
            // Participants refer to their log by call_logs_row_id; one log can have several
            // participant rows.
            db.execSQL("CREATE TABLE call_log_participant (_id INTEGER PRIMARY KEY AUTOINCREMENT,call_logs_row_id INTEGER,jid TEXT,call_result INTEGER)");
            db.execSQL("CREATE TABLE missed_call_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT,message_row_id INTEGER,timestamp INTEGER,video_call INTEGER)");
            db.execSQL("CREATE TABLE missed_call_log_participant (_id INTEGER PRIMARY KEY AUTOINCREMENT,call_logs_row_id INTEGER,jid TEXT,call_result INTEGER)");
            // Keyed by the chat jid itself, so there is at most one row per chat.
            db.execSQL("CREATE TABLE conversion_tuples (key_remote_jid TEXT PRIMARY KEY,data TEXT,source TEXT,last_interaction INTEGER,first_interaction INTEGER)");
            db.execSQL("CREATE TABLE message_mentions (_id INTEGER PRIMARY KEY AUTOINCREMENT,message_row_id INTEGER,mentioned_user TEXT,sender_jid TEXT,chat_jid TEXT)");
            // key is UNIQUE, so each key appears at most once.
            db.execSQL("CREATE TABLE props (_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT UNIQUE,value TEXT)");
            db.execSQL("CREATE TABLE pay_transactions (_id INTEGER PRIMARY KEY AUTOINCREMENT,key_remote_jid TEXT,key_from_me INTEGER,key_id TEXT,id TEXT,timestamp INTEGER,status INTEGER,sender TEXT,receiver TEXT,type INTEGER,currency TEXT,amount_1000 INTEGER,credential_id TEXT,metadata TEXT,init_timestamp INTEGER,request_key_id TEXT,country TEXT,memo TEXT)");
            db.execSQL("CREATE TABLE tmp_transactions (tmp_id TEXT PRIMARY KEY,tmp_metadata TEXT,tmp_ts INTEGER)");
            db.execSQL("CREATE TABLE methods (credential_id TEXT PRIMARY KEY,type INTEGER,balance TEXT,timestamp INTEGER)");
            // path is UNIQUE, so each file has a single ref_count row.
            db.execSQL("CREATE TABLE media_refs (_id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT UNIQUE,ref_count INTEGER)");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
