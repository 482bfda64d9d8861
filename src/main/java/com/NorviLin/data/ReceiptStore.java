/*
 * Loads a message's receipts rows once into a ReceiptState and keeps the states of up to 100
 * messages in an LruCache keyed by MessageKey. Each row is one recipient with up to three device
 * timestamps, mapped in order to receipt types 5, 13 and 8. computeStatus derives the message's
 * overall status from the recipients' entries, and updateReceipt(Jid, boolean) evicts a chat's
 * cached states and can prune its stale rows.
 */
package com.NorviLin.data;

import android.database.Cursor;
import android.support.v4.util.LruCache;

import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.MessageStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-recipient receipts of the user's messages in groups, broadcasts and status (receipts
 * table), cached per message.
 */
public final class ReceiptStore {
    /**
     * Index i matches query column i + 1 in getReceiptState: receipt_device_timestamp gives 5,
     * read_device_timestamp gives 13 and played_device_timestamp gives 8; computeStatus walks the
     * array from the last element back.
     */
    private static final int[] RECEIPT_TYPES = {5, 13, 8};
    private static volatile ReceiptStore instance;
    private final DatabaseHelper databaseHelper;
    /**
     * Capacity counts entries, one per message; an evicted state is rebuilt from the table on its
     * next access.
     */
    final LruCache<MessageKey, ReceiptState> receiptStates = new LruCache<>(100);

    private ReceiptStore(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public static ReceiptStore getInstance() {
        if (instance == null) {
            synchronized (ReceiptStore.class) {
                if (instance == null) {
                    instance = new ReceiptStore(DatabaseLocks.getInstance().databaseHelper);
                }
            }
        }
        return instance;
    }

    /**
     * synchronized, so two threads never both load and cache the same key at once.
     */
    public final synchronized ReceiptState getReceiptState(MessageKey key) {
        ReceiptState state = this.receiptStates.get(key);
        if (state == null) {
            state = new ReceiptState();
            try (Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery("SELECT remote_resource, receipt_device_timestamp, read_device_timestamp, played_device_timestamp FROM receipts WHERE key_remote_jid=? AND key_id=?",
                    new String[]{key.jid.raw, key.id})) {
                while (cursor.moveToNext()) {
                    for (int i = 0; i < RECEIPT_TYPES.length; i++) {
                        // A NULL timestamp means that receipt never came, so no type is recorded
                        // for it; column 0 names the recipient.
                        if (!cursor.isNull(i + 1)) {
                            // If a recipient has several rows, the first timestamp seen for each
                            // type is kept, because a repeated type is refused.
                            state.updateReceipt(cursor.getString(0), RECEIPT_TYPES[i], cursor.getLong(i + 1));
                        }
                    }
                }
            }
            this.receiptStates.put(key, state);
        }
        return state;
    }

    public final ReceiptState getReceipts(MessageKey key) {
        return getReceiptState(key);
    }

    /** After the chat's messages were deleted: their cached states go, and with prune their rows. */
    final synchronized void updateReceipt(Jid jid, boolean prune) {
        // Walks a snapshot copy, because removing keys from the cache while walking its live map
        // would fail.
        for (MessageKey key : this.receiptStates.snapshot().keySet()) {
            if (jid.equals(key.jid)) {
                this.receiptStates.remove(key);
            }
        }
        if (prune) {
            // Deletes the chat's receipts whose key_id no longer belongs to an own message in that
            // chat, which are the ones the deleted messages left; the jid is bound once for each
            // placeholder.
            this.databaseHelper.getWritableDatabase().delete("receipts", "key_remote_jid=? AND key_id NOT IN (SELECT key_id FROM messages WHERE key_remote_jid=? AND key_from_me=1)",
                    new String[]{jid.raw, jid.raw});
        }
    }

    /** One recipient's receipts: the time of each receipt type (5 delivered, 13 read, 8 played). */
    public static class ReceiptEntry {
        final Map<Integer, Long> timestamps = new HashMap<>();

        public final long getTimestamp(int type) {
            Long timestamp = this.timestamps.get(type);
            // A type never received reads as 0.
            return timestamp == null ? 0L : timestamp;
        }

        /** The furthest receipt type received. */
        public final int getType() {
            int type = 0;
            for (int received : this.timestamps.keySet()) {
                // The first type seen is taken, then a later one replaces it only when
                // MessageStatus.compare ranks it higher; with no receipts the result is 0.
                if (type == 0 || MessageStatus.compare(received, type) > 0) {
                    type = received;
                }
            }
            return type;
        }
    }

    public static final class UserReceipt extends ReceiptEntry {
    }

    /** The receipts of one message, by recipient raw jid; entries is receipts. */
    public static final class ReceiptState {
        public final Map<String, UserReceipt> entries = new HashMap<>();
        @SuppressWarnings({"unchecked", "rawtypes"})
        public final Map<String, ReceiptEntry> receipts = (Map) this.entries;

        /** Records the receipt; false when the recipient already had it. */
        public final synchronized boolean updateReceipt(String remoteJid, int type, long timestamp) {
            UserReceipt entry = this.entries.get(remoteJid);
            if (entry == null) {
                entry = new UserReceipt();
                this.entries.put(remoteJid, entry);
            }
            // A repeated type keeps its first timestamp: a second read receipt from the same
            // recipient returns false and changes nothing.
            if (entry.timestamps.containsKey(type)) {
                return false;
            }
            entry.timestamps.put(type, timestamp);
            return true;
        }

        /** The furthest status every one of the recipients has reached; 4 (server) before that. */
        public final synchronized int computeStatus(int recipientCount) {
            // Tries 8 first, then 13, then 5, and returns the first type that at least
            // recipientCount recipients have reached.
            for (int i = RECEIPT_TYPES.length - 1; i >= 0; i--) {
                int reached = 0;
                for (UserReceipt entry : this.entries.values()) {
                    // A recipient counts for a type when its furthest type ranks at or beyond it,
                    // so one who has read also counts for the types ranked below read.
                    if (entry.getType() != 0 && MessageStatus.compare(entry.getType(), RECEIPT_TYPES[i]) >= 0) {
                        reached++;
                    }
                }
                // A recipientCount of 0 or less never matches, and with 3 recipients of whom only
                // 2 have any receipt no type reaches 3, so both cases fall through to 4.
                if (recipientCount > 0 && reached >= recipientCount) {
                    return RECEIPT_TYPES[i];
                }
            }
            return 4;
        }
    }
}
