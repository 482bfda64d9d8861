/*
 * Fills MessageStatements' compiled insert and update statements from a Message2 by 1-based
 * parameter index, so every offset here must mirror INSERT_COLUMNS and UPDATE_SET exactly.
 * bindInsert lays out the key at 1-3, content at 4-25, quoted_row_id at 26 and the tail at 27-31.
 * bindUpdate reuses the same content and tail binders shifted to start at 1 and 23, then puts the
 * key at 28-30 for the WHERE clause. Null strings and blobs become SQL NULL through bindNullable.
 */
package com.NorviLin.data;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.MediaMessage;

import java.io.File;
import java.io.IOException;

/**
 * Binds a message's fields to MessageStatements' insert and update statements, in their column
 * order.
 */
public final class MessageStatementBinder {
    private static final MessageStatementBinder INSTANCE = new MessageStatementBinder();
    final HashEncoder encoder = new HashEncoder();

    public static MessageStatementBinder getInstance() {
        return INSTANCE;
    }

    static void bindNullable(int index, String value, SQLiteStatement statement) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    static void bindNullable(int index, byte[] value, SQLiteStatement statement) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindBlob(index, value);
        }
    }

    /** Binds the text at dataIndex and, for media, the file's path (thumb_image) at fileIndex. */
    static void bindData(Message2 message, SQLiteStatement statement, int dataIndex, int fileIndex) throws IOException {
        bindNullable(dataIndex, message.getText(), statement);
        File file = message instanceof MediaMessage && ((MediaMessage) message).mediaData != null
                ? ((MediaMessage) message).mediaData.file : null;
        // getCanonicalPath can throw IOException, which is why bindContent, bindInsert and
        // bindUpdate declare it; a throw leaves the statement partly bound.
        bindNullable(fileIndex, file == null ? null : file.getCanonicalPath(), statement);
    }

    /** Binds the columns from status on, in the order of MessageStatements.INSERT_COLUMNS. */
    private void bindContent(Message2 message, SQLiteStatement statement, int first) throws IOException {
        statement.bindLong(first, message.status);
        // needs_push is always written as 0, on insert and update alike.
        statement.bindLong(first + 1, 0L);
        // thumb_image sits at first+15, between longitude and remote_resource, so the text and the
        // file path are bound together here, out of index order.
        bindData(message, statement, first + 2, first + 15);
        statement.bindLong(first + 3, message.timestamp);
        bindNullable(first + 4, message.getMediaUrl(), statement);
        bindNullable(first + 5, message.getMediaMimeType(), statement);
        statement.bindLong(first + 6, message.mediaType);
        statement.bindLong(first + 7, message.getMediaSize());
        bindNullable(first + 8, message.getMediaName(), statement);
        bindNullable(first + 9, message.getMediaCaption(), statement);
        bindNullable(first + 10, message.getMediaHash(), statement);
        statement.bindLong(first + 11, message.getMediaDuration());
        statement.bindLong(first + 12, message.origin);
        statement.bindDouble(first + 13, message.getLatitude());
        statement.bindDouble(first + 14, message.getLongitude());
        bindNullable(first + 16, message.remoteResource, statement);
        statement.bindLong(first + 17, message.receiptServerTimestamp);
        bindNullable(first + 18, message.getRawData(), statement);
        statement.bindLong(first + 19, message.recipientCount);
        // A null or empty participant hash is stored as NULL through HashEncoder.
        bindNullable(first + 20, this.encoder.encode(message.getParticipantHash()), statement);
        statement.bindLong(first + 21, message.starred ? 1L : 0L);
    }

    private void bindTail(Message2 message, SQLiteStatement statement, int first) {
        // Mentioned jids are stored comma-joined, so a list of a and b becomes "a,b"; a null or
        // empty list is stored as NULL, never as an empty string.
        bindNullable(first, message.mentionedJids == null || message.mentionedJids.isEmpty() ? null : TextUtils.join(",", message.mentionedJids), statement);
        bindNullable(first + 1, message.getMulticastId(), statement);
        statement.bindLong(first + 2, message.editVersion);
        // Only media messages carry an encrypted-file hash; all other messages bind NULL.
        bindNullable(first + 3, message instanceof MediaMessage ? ((MediaMessage) message).fileEncSha256 : null, statement);
        bindNullable(first + 4, message.paymentTransactionId, statement);
    }

    private static void bindKey(Message2 message, SQLiteStatement statement, int first) {
        statement.bindString(first, message.key.jid.raw);
        statement.bindLong(first + 1, message.key.fromMe ? 1L : 0L);
        statement.bindString(first + 2, message.key.id);
    }

    final void bindInsert(Message2 message, SQLiteStatement statement) throws IOException {
        // The compiled statement is reused across messages, so the previous message's values are
        // cleared first.
        statement.clearBindings();
        bindKey(message, statement, 1);
        bindContent(message, statement, 4);
        // Insert only: UPDATE_SET has no quoted_row_id, which is why the tail starts at 27 here
        // but at 23 in bindUpdate.
        statement.bindLong(26, message.quotedRowId);
        bindTail(message, statement, 27);
    }

    final void bindUpdate(Message2 message, SQLiteStatement statement) throws IOException {
        statement.clearBindings();
        bindContent(message, statement, 1);
        bindTail(message, statement, 23);
        // The key comes last for an update, filling the WHERE clause's three parameters at 28-30.
        bindKey(message, statement, 28);
    }

    static final class HashEncoder {
        /** Stored as given; an empty hash is stored as NULL. */
        String encode(String participantHash) {
            return TextUtils.isEmpty(participantHash) ? null : participantHash;
        }
    }
}
