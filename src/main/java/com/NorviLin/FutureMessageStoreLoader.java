/*
 * Replays stored future-proof messages by taking the message store's read lock and querying
 * received type-12 rows in _id order. Each row is rebuilt into a message with the store's loader
 * and passed to a FutureProofMessageHandler created for this run. Rows without a chat jid are
 * logged and skipped, and only rebuilt rows are counted. Database errors are logged rather than
 * thrown, the lock is released on every path, and the count is logged after the lock is freed.
 */
package com.NorviLin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;

import com.NorviLin.data.DiskErrorHandler;
import com.NorviLin.data.MessageStore;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Log;

final class FutureMessageStoreLoader implements Runnable {
    private final MessageDependencies deps;

    FutureMessageStoreLoader(MessageDependencies deps) {
        this.deps = deps;
    }

    @Override
    public final void run() {
        MessageDependencies deps = this.deps;
        MessageStore messageDatabase = deps.messageDatabase;
        FutureProofMessageHandler messageHandler = new FutureProofMessageHandler(deps);
        // The read lock stays held across the query and every handler call, so each message is
        // handled while the lock is taken.
        messageDatabase.readLock.lock();
        int count = 0;
        // A row is kept only when the newest deleted_chat_jobs row of its chat leaves it. Its _id
        // must exceed deleted_message_id (1 when the chat has no job), or it must be starred and
        // exceed deleted_starred_message_id, or that job's non-null categories must not contain
        // the row's type in quotes. A NULL result counts as excluded.
        try {
            // received future-proof messages (media_wa_type 12) outside deleted chats
            Cursor cursor = messageDatabase.db.getDatabase().rawQuery(
                    "SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id, key_remote_jid FROM messages WHERE key_from_me=0 AND media_wa_type=12 AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=messages.key_remote_jid ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0) ORDER BY _id",
                    null);
            if (cursor != null) {
                // Looked up once before the loop; the same index serves every row.
                int jidColumn = cursor.getColumnIndex("key_remote_jid");
                try {
                    while (cursor.moveToNext()) {
                        String jid = cursor.getString(jidColumn);
                        if (jid == null) {
                            Log.w("futuremsgstore/future/jid is null!");
                        } else {
                            Message2 message = messageDatabase.messageLoader.readFromCursor(cursor, jid, false);
                            count++;
                            messageHandler.handleMessage(message);
                        }
                    }
                } catch (SQLiteDiskIOException exception) {
                    // Reports the disk error and then rethrows. SQLiteDiskIOException is a
                    // SQLiteException, so the outer catch logs it, the lock is still released and
                    // run returns normally.
                    DiskErrorHandler.instance.onDiskError(1);
                    throw exception;
                } finally {
                    cursor.close();
                }
            } else {
                Log.e("futuremsgstore/future/db/cursor is null");
            }
        } catch (SQLiteException exception) {
            Log.e("futuremsgstore/future/db/unavailable", exception);
        } finally {
            messageDatabase.readLock.unlock();
        }
        Log.i("futuremsgstore/future/size:" + count);
    }
}
