/*
 * Reads and writes payment transactions in the pay_transactions table. Each row is keyed by the
 * message it belongs to (remote jid, from-me flag and message id) and also carries the server
 * transaction id. Every read goes through COLUMNS and fromCursor, and every write goes through
 * values, so those two must stay in step with the table. Writes first try an update over an
 * existing row and insert only when nothing matched, which keeps one row per message. Callers
 * reach the single shared instance through getInstance.
 */
package com.NorviLin.data.payments;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.NorviLin.data.DatabaseHelper;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.jid.JidFactory;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Payment transactions, one pay_transactions row per transaction, tied to its message by key.
 */
public final class PaymentTransactionStore {
    /**
     * fromCursor reads these columns by position (9 is currency, 10 is amount_1000, and so on), so
     * adding or reordering names here shifts every read.
     */
    public static final String[] COLUMNS = {"key_remote_jid", "key_from_me", "key_id", "id", "timestamp", "status", "sender", "receiver", "type", "currency", "amount_1000", "credential_id", "metadata", "init_timestamp", "request_key_id", "country", "memo"};
    /**
     * volatile so that the double-checked getInstance never hands out a reference to a partly
     * built store.
     */
    private static volatile PaymentTransactionStore instance;
    public final DatabaseHelper database;
    /**
     * Holds the same helper as database; the constructor sets both fields to one object.
     */
    public final DatabaseHelper msgStore;
    public final ReentrantLock lock = new ReentrantLock();
    private final JidFactory jidFactory;

    private PaymentTransactionStore(DatabaseHelper database, JidFactory jidFactory) {
        this.database = this.msgStore = database;
        this.jidFactory = jidFactory;
    }

    public static PaymentTransactionStore getInstance() {
        if (instance == null) {
            // The second null check inside the class lock stops two threads that both saw null
            // from each building a store.
            synchronized (PaymentTransactionStore.class) {
                if (instance == null) {
                    instance = new PaymentTransactionStore(DatabaseLocks.getInstance().databaseHelper, JidFactory.getInstance());
                }
            }
        }
        return instance;
    }

    /** A row read with COLUMNS. */
    public final PaymentTransaction fromCursor(Cursor cursor) {
        // A null currency column reads as UNSET. A non-null value must be a PaymentCurrency
        // constant name, as values writes it with name(), or valueOf throws.
        PaymentCurrency currency = cursor.isNull(9) ? PaymentCurrency.UNSET : PaymentCurrency.valueOf(cursor.getString(9));
        // amount_1000 holds thousandths: a stored 12345 becomes BigDecimal 12.345 through
        // valueOf(..., 3), and is then given the currency's fraction scale.
        PaymentTransaction transaction = PaymentTransaction.create(cursor.getInt(8), cursor.getInt(5), cursor.getString(6), cursor.getString(7),
                currency, new PaymentAmount(BigDecimal.valueOf(cursor.getLong(10), 3), currency.fractionScale),
                cursor.getLong(13), cursor.getString(3), cursor.getString(15), null);
        // A row just read matches what the database holds, so it is not waiting to be synced.
        transaction.setPendingSync(false);
        transaction.messageJid = cursor.getString(0);
        transaction.messageFromMe = cursor.getInt(1) == 1;
        transaction.messageId = cursor.getString(2);
        transaction.transactionId = cursor.getString(3);
        transaction.updatedTime = cursor.getLong(4);
        transaction.credentialId = cursor.getString(11);
        transaction.metadata = cursor.getString(12);
        transaction.requestMessageId = cursor.getString(14);
        transaction.memo = cursor.getString(16);
        return transaction;
    }

    private ContentValues values(PaymentTransaction transaction) {
        ContentValues values = new ContentValues(COLUMNS.length);
        values.put("key_remote_jid", transaction.messageJid);
        // The flag is stored as 1 or 0, and the key lookups below compare it against "1" or "0".
        values.put("key_from_me", transaction.messageFromMe ? 1 : 0);
        values.put("key_id", transaction.messageId);
        values.put("id", transaction.transactionId);
        values.put("timestamp", transaction.updatedTime);
        values.put("status", transaction.status);
        values.put("sender", transaction.senderJid);
        values.put("receiver", transaction.receiverJid);
        values.put("type", transaction.type);
        // Written with name() so that fromCursor's valueOf can read it back; a null currency
        // leaves the column null, which reads back as UNSET.
        values.put("currency", transaction.currency == null ? null : transaction.currency.name());
        // Stored as whole thousandths, so 12.345 becomes 12345. longValue drops any digits past
        // the third decimal, and a missing amount is stored as 0.
        values.put("amount_1000", transaction.amount == null ? 0L : transaction.amount.value.movePointRight(3).longValue());
        values.put("credential_id", transaction.credentialId);
        values.put("metadata", transaction.metadata);
        values.put("init_timestamp", transaction.timestamp);
        values.put("request_key_id", transaction.requestMessageId);
        values.put("country", transaction.countryCode);
        values.put("memo", transaction.memo);
        return values;
    }

    /** The transaction of the message with key id messageId, else the one with transactionId. */
    public final PaymentTransaction getTransaction(String messageId, String transactionId) {
        // The message id wins whenever it is given; the transaction id is used only when there is
        // no message id. Only the first matching row is returned.
        String where = messageId != null ? "key_id=?" : "id=?";
        try (Cursor cursor = this.database.getReadableDatabase().query("pay_transactions", COLUMNS, where, new String[]{messageId != null ? messageId : transactionId}, null)) {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        }
    }

    /** Transfers (every type but requests), newest first; limit -1 for all. */
    public final List<PaymentTransaction> getPaymentTransactions(int limit) {
        // Both list queries bind the two request types as their arguments; here those types are
        // excluded.
        return query("type NOT IN (?,?)", limit, false);
    }

    /** Requests still pending, newest first; limit -1 for all. */
    public final List<PaymentTransaction> getPaymentRequests(int limit) {
        return query("type IN (?,?)", limit, true);
    }

    /**
     * Rows come newest first by init_timestamp. With pendingOnly the SQL limit is left off,
     * because rows are filtered in Java after reading: with limit 5, the loop keeps reading until
     * five pending requests are found or the rows run out. Otherwise the SQL limit and the loop
     * bound agree.
     */
    private List<PaymentTransaction> query(String where, int limit, boolean pendingOnly) {
        List<PaymentTransaction> list = new ArrayList<>();
        String[] args = {Integer.toString(PaymentTransaction.TYPE_REQUEST_RECEIVED), Integer.toString(PaymentTransaction.TYPE_REQUEST_SENT)};
        try (Cursor cursor = this.database.getReadableDatabase().query("pay_transactions", COLUMNS, where, args,
                "init_timestamp DESC", limit < 0 || pendingOnly ? null : Integer.toString(limit))) {
            // The size check stops reading once limit items are kept; a negative limit reads every
            // row.
            while ((limit < 0 || list.size() < limit) && cursor.moveToNext()) {
                PaymentTransaction transaction = fromCursor(cursor);
                if (!pendingOnly || transaction.isPendingRequest()) {
                    list.add(transaction);
                }
            }
        }
        return list;
    }

    /** The keys of the group's payment messages that the participant sent or received. */
    public final List<MessageKey> getMessageKeys(String groupJid, String participant) {
        List<MessageKey> keys = new ArrayList<>();
        // Keeps only rows in the given chat where the participant is sender or receiver. The
        // stored jid string is turned back into a jid object through jidFactory.
        try (Cursor cursor = this.database.getReadableDatabase().rawQuery("SELECT key_remote_jid, key_from_me, key_id FROM pay_transactions WHERE key_remote_jid=? AND (sender=? OR receiver=?)",
                new String[]{groupJid, participant, participant})) {
            while (cursor.moveToNext()) {
                keys.add(new MessageKey(this.jidFactory.get(cursor.getString(0)), cursor.getInt(1) == 1, cursor.getString(2)));
            }
        }
        return keys;
    }

    /** Ties the message's transaction to it and, with store, writes it; returns its transaction id. */
    public final String getOrCreateTransactionId(Message2 message, boolean store) {
        // Requires the message to carry a transaction. The key fields are copied onto it even when
        // store is false, so the caller's object is always tied to the message.
        PaymentTransaction transaction = message.paymentTransaction;
        transaction.messageJid = message.key.jid.raw;
        transaction.messageFromMe = message.key.fromMe;
        transaction.messageId = message.key.id;
        if (store) {
            ContentValues values = values(transaction);
            // Matches on the full message key; when no row changed, the transaction is new and is
            // inserted, so each message keeps a single row.
            if (this.database.getWritableDatabase().update("pay_transactions", values, "key_remote_jid=? AND key_from_me=? AND key_id=?",
                    new String[]{transaction.messageJid, message.key.fromMe ? "1" : "0", transaction.messageId}) == 0) {
                this.database.getWritableDatabase().insert("pay_transactions", values);
            }
        }
        // Returns whatever transaction id the object already carries; nothing here creates one.
        return transaction.transactionId;
    }

    public final String getRequestId(Message2 message, boolean store) {
        return getOrCreateTransactionId(message, store);
    }

    /** Gives a quoted payment message its stored transaction. */
    public final void processQuoted(Message2 quoted) {
        // Loads only when the quote carries an id but no transaction object, so an already
        // attached transaction is kept. The lookup prefers the quote's key id.
        if (quoted.paymentTransaction == null && !TextUtils.isEmpty(quoted.paymentTransactionId)) {
            quoted.paymentTransaction = getTransaction(quoted.key.id, quoted.paymentTransactionId);
        }
    }

    /** Over the row of its message, or of its transaction id when it has no message. */
    public final boolean update(PaymentTransaction transaction) {
        // Matches on key_id alone, not the full key, and overwrites every column from the object.
        // Returns true when at least one row changed.
        boolean byMessage = transaction.messageId != null;
        return this.database.getWritableDatabase().update("pay_transactions", values(transaction), byMessage ? "key_id=?" : "id=?",
                new String[]{byMessage ? transaction.messageId : transaction.transactionId}) > 0;
    }

    /** Writes a received transaction over the stored one of its message, else as a new row. */
    public final void store(PaymentTransaction transaction) {
        // update returns false when no row matched, and that is the signal to insert.
        if (!update(transaction)) {
            this.database.getWritableDatabase().insert("pay_transactions", values(transaction));
        }
    }

    /** Writes the message's transaction if its stored status is still oldStatus. */
    public final boolean updateForMessage(MessageKey key, PaymentTransaction transaction, int oldStatus, long amount, int statusCode) {
        // The update lands only while the stored status still equals oldStatus. A row already
        // moved on by another write is left as it is, and false is returned.
        ContentValues values = values(transaction);
        // amount goes straight into amount_1000, so it must be in thousandths; zero or less keeps
        // the transaction's own amount.
        if (amount > 0L) {
            values.put("amount_1000", amount);
        }
        return this.database.getWritableDatabase().update("pay_transactions", values, "key_remote_jid=? AND key_from_me=? AND key_id=? AND status=?",
                new String[]{key.jid.raw, key.fromMe ? "1" : "0", key.id, Integer.toString(oldStatus)}) > 0;
    }

    public final boolean updateRequestStatus(MessageKey key, PaymentTransaction transaction, int oldStatus, long amount, int statusCode) {
        return updateForMessage(key, transaction, oldStatus, amount, statusCode);
    }

    /**
     * Stores the answer to the request message messageId over its old transaction; one without a message (no
     * messageId) over the row of its transaction id. Nothing is written when there is no old transaction.
     */
    public final boolean updateRequest(String messageId, PaymentTransaction transaction, PaymentTransaction old) {
        if (old == null) {
            return false;
        }
        // merge changes old in place, and old's values, not transaction's, are what get written.
        old.merge(transaction);
        if (messageId == null) {
            return update(old);
        }
        // Matches on key_id alone; returns false when no row has that message id.
        return this.database.getWritableDatabase().update("pay_transactions", values(old), "key_id=?", new String[]{messageId}) > 0;
    }
}
