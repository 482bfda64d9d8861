/*
 * Writes the rows that other tables keep for a stored message, using the Database the caller
 * passes in so they land in the insert's transaction. insertStatus clears receipts matched on the
 * chat jid and key id only, and insertExtras adds a messages_vcards row tied to message.rowId, so
 * it must run once the message row has its id.
 */
package com.NorviLin.data;

import android.content.ContentValues;

import com.NorviLin.data.db.Database;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.ContactMessage;

/**
 * Rows that other tables keep for a stored message, written in the insert's transaction.
 */
public final class MessageSideTables {
    private static final MessageSideTables INSTANCE = new MessageSideTables();

    public static MessageSideTables getInstance() {
        return INSTANCE;
    }

    /** A status sent again under its old id starts without the old viewers' receipts. */
    final void insertStatus(Database database, Message2 message) {
        database.delete("receipts", "key_remote_jid=? AND key_id=?", new String[]{message.key.jid.raw, message.key.id});
    }

    /** A shared contact's vCard (the message text) goes to messages_vcards. */
    final void insertExtras(Database database, Message2 message) {
        // Contact messages without text get no vCard row.
        if (message instanceof ContactMessage && message.getText() != null) {
            ContentValues values = new ContentValues(4);
            values.put("message_row_id", message.rowId);
            values.put("sender_jid", message.getSenderRawJid());
            values.put("vcard", message.getText());
            values.put("chat_jid", message.key.jid.raw);
            database.insert("messages_vcards", values);
        }
    }
}
