/*
 * Keeps a chat's counters and row pointers in memory and turns them into ContentValues for its
 * chat_list row. updateUnseen adjusts the unseen counters as rows arrive or are read and writes
 * them into the caller's values. reset empties the message side of the chat. The value builders
 * produce full rows, deletion-time updates and gen-only updates, each in a legacy and a new column
 * naming. Row pointers start at 1 for "none", while lastReadReceiptSentRowId starts at 0 and
 * myMessages at -1.
 */
package com.NorviLin.data;

import android.content.ContentValues;

import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Message2;

/**
 * One chat of the chat list, the in-memory copy of its chat_list row. Row pointers hold 1 for
 * "none".
 */
public final class ChatInfo {
    public final Jid jid;
    public Message2 lastMessage;
    public long lastMessageRowId = 1L;
    public long lastMessageTableId = 1L;
    public long lastReadRowId = 1L;
    public long lastReadReceiptSentRowId;
    public long lastImportantRowId = 1L;
    public long referenceRowId = 1L;
    public long sortTimestamp;
    public int modTag;
    public double gen;
    public int myMessages = -1;
    public int plaintextDisabled;
    public boolean archived;
    public boolean showGroupDescription;
    public String subject;
    public int unseenMessageCount;
    public int unseenMissedCallsCount;
    public int unseenRowCount;
    public long unseenEarliestMessageReceivedTime;

    public ChatInfo(Jid jid) {
        this.jid = jid;
    }

    /** Counts a new row as unseen (or as an unseen missed call), or marks the chat read. */
    final void updateUnseen(boolean unseen, boolean unseenMissedCall, ContentValues values, long now) {
        // Example: with nothing unseen, an unseen message at now 1000 sets the earliest time to
        // 1000 and both unseenRowCount and unseenMessageCount to 1. A missed call after it raises
        // unseenRowCount to 2 and unseenMissedCallsCount to 1, and the earliest time stays at
        // 1000.
        if (unseen || unseenMissedCall) {
            if (this.unseenRowCount == 0) {
                this.unseenEarliestMessageReceivedTime = now;
            }
            this.unseenRowCount++;
            if (unseen) {
                this.unseenMessageCount++;
            } else {
                this.unseenMissedCallsCount++;
            }
        } else if (this.lastReadRowId >= this.lastMessageRowId) {
            this.unseenMessageCount = 0;
            this.unseenMissedCallsCount = 0;
            this.unseenRowCount = 0;
            this.unseenEarliestMessageReceivedTime = 0L;
        }
        // All four counters go into values in every branch, so the stored row always matches what
        // is held in memory.
        values.put("unseen_message_count", this.unseenMessageCount);
        values.put("unseen_missed_calls_count", this.unseenMissedCallsCount);
        values.put("unseen_row_count", this.unseenRowCount);
        values.put("unseen_earliest_message_received_time", this.unseenEarliestMessageReceivedTime);
    }

    /** Back to an empty chat: no messages, nothing unseen. */
    final void reset() {
        this.lastMessage = null;
        this.lastMessageRowId = 1L;
        this.lastMessageTableId = 1L;
        this.lastImportantRowId = 1L;
        this.modTag = 0;
        this.unseenMessageCount = 0;
        this.unseenMissedCallsCount = 0;
        this.unseenRowCount = 0;
        this.unseenEarliestMessageReceivedTime = 0L;
    }

    final ContentValues getLegacyValues(Long creation) {
        // The legacy and new layouts hold the same values under different column names: legacy
        // uses the *_table_id columns and creation, new uses *_row_id and created_timestamp.
        return values(true, creation);
    }

    final ContentValues getNewValues(Long creation) {
        return values(false, creation);
    }

    final ContentValues getDeletionLegacyValues() {
        return deletionValues(true);
    }

    final ContentValues getDeletionNewValues() {
        return deletionValues(false);
    }

    final ContentValues getGenValues() {
        ContentValues values = new ContentValues(1);
        values.put("gen", this.gen);
        return values;
    }

    private ContentValues deletionValues(boolean legacy) {
        ContentValues values = new ContentValues(3);
        // lastMessageRowId goes into message_table_id or display_message_row_id, while the full
        // row's last_message column takes lastMessageTableId.
        values.put(legacy ? "message_table_id" : "display_message_row_id", this.lastMessageRowId);
        values.put("sort_timestamp", this.sortTimestamp);
        values.put("mod_tag", this.modTag);
        return values;
    }

    private ContentValues values(boolean legacy, Long creation) {
        ContentValues values = deletionValues(legacy);
        String rowId = legacy ? "_table_id" : "_row_id";
        values.put("last_message" + rowId, this.lastMessageTableId);
        values.put("last_read_message" + rowId, this.lastReadRowId);
        values.put("last_read_receipt_sent_message" + rowId, this.lastReadReceiptSentRowId);
        values.put("last_important_message" + rowId, this.lastImportantRowId);
        // A null creation leaves the column out, so an update keeps the stored creation time.
        if (creation != null) {
            values.put(legacy ? "creation" : "created_timestamp", creation);
        }
        values.put("subject", this.subject);
        values.put("archived", this.archived);
        values.put("gen", this.gen);
        values.put("my_messages", this.myMessages);
        values.put("plaintext_disabled", this.plaintextDisabled);
        // This flag is stored as 0 or 1, while archived goes in as a Boolean.
        values.put("show_group_description", this.showGroupDescription ? 1 : 0);
        values.put("unseen_message_count", this.unseenMessageCount);
        values.put("unseen_missed_calls_count", this.unseenMissedCallsCount);
        values.put("unseen_row_count", this.unseenRowCount);
        values.put("unseen_earliest_message_received_time", this.unseenEarliestMessageReceivedTime);
        return values;
    }
}
