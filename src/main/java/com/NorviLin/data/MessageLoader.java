/*
 * Turns rows in MessageQueries.MESSAGE_COLUMNS order into Message2 objects and keeps each loaded
 * message unique through the cache holder. loadByKey checks the caches first and otherwise calls
 * loadOne. loadOne queries under the read lock of DatabaseLocks, builds a message with
 * readFromCursor, and returns an already cached object for the same key in preference to the fresh
 * one. readFromCursor picks the subclass in create from the type column, fills fields by fixed
 * column index, and loads a quoted message one level deep from messages_quotes.
 */
package com.NorviLin.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidFactory;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.b.FutureProofMessage;
import com.NorviLin.protocol.media.ChangeNumberMessage;
import com.NorviLin.protocol.media.ContactMessage;
import com.NorviLin.protocol.media.ContactsMessage;
import com.NorviLin.protocol.media.DecryptFailMessage;
import com.NorviLin.protocol.media.DocumentMessage;
import com.NorviLin.protocol.media.FailedMessage;
import com.NorviLin.protocol.media.GifMessage;
import com.NorviLin.protocol.media.ImageMessage;
import com.NorviLin.protocol.media.LocationMessage;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.MissedCallMessage;
import com.NorviLin.protocol.media.ProductMessage;
import com.NorviLin.protocol.media.RawMessage;
import com.NorviLin.protocol.media.RevokedMessage;
import com.NorviLin.protocol.media.StickerMessage;
import com.NorviLin.protocol.media.TextMessage;
import com.NorviLin.protocol.media.VideoMessage;
import com.NorviLin.protocol.media.VideoMessage2;
import com.NorviLin.protocol.message.SystemMessage;
import com.lanvedor.MediaData;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.Arrays;

/**
 * Reads messages rows (in MessageQueries.MESSAGE_COLUMNS order) into messages, and loads single
 * messages through the message cache, so one message has one object while it is cached.
 */
public final class MessageLoader {
    private static volatile MessageLoader instance;
    private final DatabaseLocks locks;
    private final JidFactory jidFactory;
    private final MessageCacheHolder cacheHolder;

    private MessageLoader(DatabaseLocks locks, JidFactory jidFactory, MessageCacheHolder cacheHolder) {
        this.locks = locks;
        this.jidFactory = jidFactory;
        this.cacheHolder = cacheHolder;
    }

    public static MessageLoader getInstance() {
        if (instance == null) {
            synchronized (MessageLoader.class) {
                if (instance == null) {
                    instance = new MessageLoader(DatabaseLocks.getInstance(), JidFactory.getInstance(), MessageCacheHolder.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * The message cache is asked first, then the holder's messages map; the result is null when
     * neither has the key.
     */
    private Message2 cached(MessageKey key) {
        Message2 message = this.cacheHolder.messageCache.findMessage(key);
        return message != null ? message : this.cacheHolder.messages.get(key);
    }

    private Message2 loadOne(String sql, String[] args, int jidColumn, String rawJid) {
        // Reading takes the read lock, so work holding the write lock to replace the database file
        // waits until this returns.
        this.locks.readWriteLock.readLock().lock();
        try (Cursor cursor = this.locks.databaseHelper.getReadableDatabase().rawQuery(sql, args)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // rawJid wins when given. Otherwise the chat jid is read from jidColumn, which the
            // query must append after the standard columns.
            Message2 read = readFromCursor(cursor, rawJid != null ? rawJid : cursor.getString(jidColumn), false);
            // If another object for this key is already cached, that object is returned and the
            // fresh read is discarded, so all callers share one instance.
            Message2 message = cached(read.key);
            if (message == null) {
                message = read;
                // The fresh message is stored only when the key is absent, so an existing cached
                // object is never replaced here.
                this.cacheHolder.messageCache.putMessage(read.key, read);
            }
            return message;
        } finally {
            this.locks.readWriteLock.readLock().unlock();
        }
    }

    @SuppressWarnings("unchecked")
    public final <T extends Message2> T loadByKey(MessageKey key) {
        // A cache hit returns without touching the database or taking the lock.
        Message2 message = cached(key);
        if (message == null) {
            // A jidColumn of -1 is never read, because the key's jid is passed as rawJid.
            message = loadOne("SELECT " + MessageQueries.MESSAGE_COLUMNS + " FROM messages WHERE key_remote_jid=? AND key_from_me=? AND key_id=?",
                    new String[]{key.jid.raw, key.fromMe ? "1" : "0", key.id}, -1, key.jid.raw);
        }
        return (T) message;
    }

    public final Message2 findMessage(MessageKey key) {
        return loadByKey(key);
    }

    public final Message2 get(MessageKey key) {
        return loadByKey(key);
    }

    @SuppressWarnings("unchecked")
    public final <T extends Message2> T loadById(long rowId) {
        // Column 34 is key_remote_jid, appended after the standard columns at indices 0 to 33. No
        // cache check comes before the query, but loadOne still returns a cached object for the
        // key if one exists.
        return (T) loadOne("SELECT " + MessageQueries.MESSAGE_COLUMNS + ", key_remote_jid FROM messages WHERE _id=?",
                new String[]{Long.toString(rowId)}, 34, null);
    }

    public final <T extends Message2> T readFromCursorForJid(Cursor cursor, Jid jid) {
        return readFromCursor(cursor, jid.raw, false);
    }

    /** Reads the cursor's row; with skipQuoted the quoted message is not loaded. */
    @SuppressWarnings("unchecked")
    public final <T extends Message2> T readFromCursor(Cursor cursor, String rawJid, boolean skipQuoted) {
        // A value of 1 in column 0 marks the message as sent by the user, and column 1 is its id.
        // The chat jid is not among the standard columns and comes from the caller.
        MessageKey key = new MessageKey(this.jidFactory.get(rawJid), cursor.getInt(0) == 1, cursor.getString(1));
        byte type = (byte) cursor.getInt(8);
        int status = cursor.getInt(2);
        // Column 9 goes to create as the media size and is also copied below as fileSize for media
        // messages; for system rows it carries the action.
        Message2 message = create(key, cursor.getLong(5), type, status, cursor.getLong(9));
        // status is set again here because create only uses it to choose the class.
        message.status = status;
        message.setText(cursor.getString(4));
        // Only MediaMessage subclasses read columns 6 to 13, 17 and 28; other messages ignore
        // them.
        if (message instanceof MediaMessage) {
            MediaMessage media = (MediaMessage) message;
            media.mediaUrl = cursor.getString(6);
            media.mimeType = cursor.getString(7);
            media.fileSize = cursor.getLong(9);
            media.mediaName = cursor.getString(10);
            media.caption = cursor.getString(11);
            media.fileHash = cursor.getString(12);
            media.duration = cursor.getInt(13);
            media.fileEncSha256 = cursor.getString(28);
            media.mediaData = new MediaData();
            // A null path leaves mediaData without a file.
            if (!cursor.isNull(17)) {
                media.mediaData.file = new File(cursor.getString(17));
            }
        }
        message.origin = cursor.getInt(14);
        message.latitude = cursor.getDouble(15);
        message.longitude = cursor.getDouble(16);
        message.remoteResource = cursor.getString(18);
        message.setData(cursor.getBlob(19));
        message.recipientCount = cursor.getInt(20);
        message.senderId = cursor.getString(21);
        message.starred = cursor.getInt(22) == 1;
        message.quotedRowId = cursor.getLong(23);
        if (!cursor.isNull(24)) {
            // A string such as "a,b" becomes a two-element list; a null column leaves the field as
            // it was.
            message.mentionedJids = Arrays.asList(TextUtils.split(cursor.getString(24), ","));
        }
        message.setMulticastId(cursor.getString(25));
        message.editVersion = cursor.getInt(26);
        message.receiptServerTimestamp = cursor.getLong(27);
        message.paymentTransactionId = cursor.getString(29);
        if (message instanceof TextMessage) {
            // A payment (a text message with a transaction) has its transaction stored under its message's key.
            message.paymentTransaction = PaymentTransactionStore.getInstance().getTransaction(key.id, null);
        }
        // rowId comes from column 33, the last standard column.
        message.rowId = cursor.getLong(33);
        // Quoted messages load only for positive ids. loadQuoted passes skipQuoted as true, so a
        // quote of a quote is never followed.
        if (!skipQuoted && message.quotedRowId > 0L) {
            message.quoted = loadQuoted(message.quotedRowId);
        }
        return (T) message;
    }

    private Message2 loadQuoted(long rowId) {
        try (Cursor cursor = this.locks.databaseHelper.getReadableDatabase().rawQuery("SELECT " + MessageQueries.MESSAGE_COLUMNS
                + ", key_remote_jid FROM messages_quotes WHERE _id=?", new String[]{Long.toString(rowId)})) {
            // Reads the quoted row from messages_quotes rather than messages. It takes no lock
            // itself and returns null when the row is missing.
            return cursor.moveToFirst() ? readFromCursor(cursor, cursor.getString(34), true) : null;
        }
    }

    private static Message2 create(MessageKey key, long timestamp, byte type, int status, long mediaSize) {
        // Unknown type codes fall through to RawMessage, which keeps the code, so no row fails to
        // load because of its type.
        switch (type) {
            case 0:
                // system events are type 0 rows with status 6, their action in media_size
                return status != 6 ? new TextMessage(key, timestamp) : mediaSize == ChangeNumberMessage.ACTION ? new ChangeNumberMessage(key, timestamp, (int) mediaSize)
                        : new SystemMessage(key, timestamp, (int) mediaSize);
            case 1:
                return new VideoMessage2(key, timestamp);
            case 2:
                return new DocumentMessage(key, timestamp);
            case 3:
                return new VideoMessage(key, timestamp);
            case 4:
                return new ContactMessage(key, timestamp);
            case 5:
                return new LocationMessage(key, timestamp);
            case 9:
                return new ImageMessage(key, timestamp);
            case 10:
                return new MissedCallMessage(key, timestamp);
            case 11:
                return new DecryptFailMessage(key, timestamp);
            case 12:
                return new FutureProofMessage(key, timestamp, type);
            case 13:
                return new GifMessage(key, timestamp);
            case 14:
                return new ContactsMessage(key, timestamp);
            case 15:
                return new RevokedMessage(key, timestamp);
            case 16:
                return new FailedMessage(key, timestamp);
            case 20:
                return new StickerMessage(key, timestamp);
            case 23:
                return new ProductMessage(key, timestamp);
            default:
                return new RawMessage(key, timestamp, type);
        }
    }

    /** Keeps the stored state of an updated message as the cached one. */
    final void refresh(Message2 message) {
        // Overwrites any cached object for the key, so later loads return this one.
        this.cacheHolder.messageCache.putMessage(message.key, message);
    }

    /** A chat query found no rows: nothing of the chat stays cached. */
    final void onChatEmpty(String rawJid) {
        Log.i("msgstore/messages/empty " + rawJid);
        // Drops every cached message of the chat, so a later load reads from the table again.
        this.cacheHolder.removeForJid(this.jidFactory.get(rawJid));
    }

    /** True while the message is being deleted or once its row is gone or hidden by a deleted-chat job. */
    final boolean isDeleted(Message2 message) {
        // A message marked as deleting counts as deleted without a query.
        if (message.deleting) {
            return true;
        }
        // visibleRowFilter is appended after "_id=? ", so its text must continue the WHERE clause.
        try (Cursor cursor = this.locks.databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE _id=? "
                + MessageQueries.visibleRowFilter, new String[]{Long.toString(message.rowId)})) {
            // A count of 0 means the row is gone or hidden, and an empty result counts the same
            // way.
            return !cursor.moveToFirst() || cursor.getInt(0) == 0;
        }
    }
}
