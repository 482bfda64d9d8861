/*
 * Holds one payment or request with its amount, parties, chat message and server state, and moves
 * it between components through a Parcel. Instances come from create, createPayment or the parcel
 * constructor. Newer data arrives through merge, which takes every value the other instance knows,
 * or through update after shouldUpdate accepts a status. counterparty is derived from type and
 * jids and is recomputed at the end of create, merge and unparcelling, so it reflects the last of
 * these, not later direct field writes.
 */
package com.NorviLin.data.payments;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.NorviLin.protocol.Message2;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A payment or a payment request and its state. The sender is whoever sent the money or the
 * request. Types: 1 sent, 2 received, 5 future (known before its message), 10 request received,
 * 20 request sent, 100 cash-in or cash-out; statuses are in {@link PaymentStatus}.
 */
public final class PaymentTransaction implements Parcelable {
    /**
     * Sent and request-sent transactions name the receiver as counterparty; every other type names
     * the sender.
     */
    public static final int TYPE_SENT = 1;
    public static final int TYPE_RECEIVED = 2;
    public static final int TYPE_REQUEST_RECEIVED = 10;
    public static final int TYPE_REQUEST_SENT = 20;

    public static final Parcelable.Creator<PaymentTransaction> CREATOR = new Parcelable.Creator<PaymentTransaction>() {
        @Override
        public PaymentTransaction createFromParcel(Parcel in) {
            return new PaymentTransaction(in);
        }

        @Override
        public PaymentTransaction[] newArray(int size) {
            return new PaymentTransaction[size];
        }
    };

    /** The payment server's id of the payment. */
    public String id;
    /** The key the transaction is stored under. */
    public String transactionId;
    /**
     * Zero means unknown to merge, which then keeps the type already held.
     */
    public int type;
    public int status;
    /**
     * Zero or negative means no time yet: createPayment sets -1, shouldUpdate then skips its age
     * check, and merge does not copy such a value.
     */
    public long timestamp;
    public long updatedTime;
    /**
     * Either jid may be empty for a transfer with a bare payment handle, and isSimpleTransfer
     * rejects such a transfer.
     */
    public String senderJid;
    public String receiverJid;
    /** Key of the chat message that carries the transaction. */
    public String messageJid;
    /**
     * messageJid, messageFromMe and messageId form the message key together. merge copies them as
     * one unit, and belongsTo compares all three.
     */
    public boolean messageFromMe;
    public String messageId;
    /** Id of the request message that a transfer pays. */
    public String requestMessageId;
    public String countryCode;
    /**
     * isPlaceholder and merge treat UNSET the same as no currency.
     */
    public PaymentCurrency currency;
    public PaymentAmount amount;
    public String credentialId;
    public String bankTransactionId;
    public String errorCode;
    public String memo;
    public String metadata;
    public String reason;
    public String extra;
    public String receiptUrl;
    public PaymentMetadata requestDetails;
    /**
     * Null and empty are different: the parcel writes -1 for null and 0 for an empty list, and
     * each is read back as it was.
     */
    public ArrayList<Source> sources;
    public PaymentCounterparty counterparty;
    /**
     * Not written to the parcel, so it is null after unparcelling.
     */
    public TmpInfo tmpInfo;
    /**
     * Set by create and carried through the parcel; merge leaves it unchanged.
     */
    private boolean pendingSync;

    /** The row kept for a transaction that is not sent yet. */
    public static final class TmpInfo {
        private final String id;

        public TmpInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** Money a method pays into the transaction (type 1) or receives from it (type 2). */
    public static final class Source {
        public final PaymentMethod method;
        public final PaymentAmount amount;
        public final int type;

        public Source(PaymentMethod method, PaymentAmount amount, int type) {
            this.method = method;
            this.amount = amount;
            this.type = type;
        }

        @Override
        public String toString() {
            return "Source{" + method + " amount=" + amount + " type=" + type + "}";
        }
    }

    /**
     * Private so that new instances go through create, which also sets pendingSync and
     * counterparty.
     */
    private PaymentTransaction() {
    }

    /** A new transaction still has to be stored with its message. */
    public static PaymentTransaction create(int type, int status, String senderJid, String receiverJid,
            PaymentCurrency currency, PaymentAmount amount, long timestamp, String id, String countryCode,
            PaymentMetadata countryData) {
        PaymentTransaction transaction = new PaymentTransaction();
        transaction.type = type;
        transaction.status = status;
        transaction.senderJid = senderJid;
        transaction.receiverJid = receiverJid;
        transaction.currency = currency;
        transaction.amount = amount;
        transaction.timestamp = timestamp;
        transaction.id = id;
        transaction.countryCode = countryCode;
        transaction.requestDetails = countryData;
        transaction.pendingSync = true;
        // Called last, once type and both jids are set, because the counterparty depends on them.
        transaction.updateCounterparty();
        return transaction;
    }

    public static PaymentTransaction createPayment(String senderJid, String receiverJid, PaymentCurrency currency,
            PaymentAmount amount, String countryCode) {
        // A new outgoing payment has no status, no server id and a -1 timestamp, so the first real
        // status at any timestamp passes shouldUpdate.
        return create(TYPE_SENT, PaymentStatus.UNSET, senderJid, receiverJid, currency, amount, -1L, null,
                countryCode, countryDataFor(countryCode));
    }

    /** Null for a country without payments. */
    public static PaymentMetadata countryDataFor(String countryCode) {
        // For example, "52" gives an empty PaymentMetadata, and an unknown code such as "44" gives
        // null.
        return PaymentCountry.fromCountryCode(countryCode) == PaymentCountry.UNSET ? null : new PaymentMetadata();
    }

    /** The key of a cash-in or cash-out once the server has answered the operation. */
    public static String buildId(String id, int op, String serverId) {
        // For id abc, op 2 and server id x9, the key is abc-2-x9.
        return id + "-" + op + "-" + serverId;
    }

    /** Without a known amount in a known currency there is no amount to show. */
    public static boolean isPlaceholder(PaymentTransaction transaction) {
        // The checks run in order, so a null amount returns true before the currency is looked at;
        // UNSET is what fromCountryCode gives for unknown codes.
        return transaction.amount == null || transaction.currency == null || transaction.currency == PaymentCurrency.UNSET;
    }

    public static boolean isAmountHidden(PaymentTransaction transaction) {
        // The amount is hidden exactly when isPlaceholder holds.
        return isPlaceholder(transaction);
    }

    public static boolean isValidBankTransactionId(String bankTransactionId) {
        // Null, empty and the literal text UNSET are all rejected.
        return !TextUtils.isEmpty(bankTransactionId) && !"UNSET".equals(bankTransactionId);
    }

    public boolean isRequest() {
        // Only types 10 and 20 count; types 5 and 100 are not requests.
        return type == TYPE_REQUEST_RECEIVED || type == TYPE_REQUEST_SENT;
    }

    /** Asks money of the other party: callers word it as a request, whoever sent it. */
    public boolean isOutgoing() {
        return isRequest();
    }

    /** The status can no longer change. */
    public boolean isFinal() {
        // Every status not listed, such as 0, 11, 101 or the cash-in and cash-out codes from 301,
        // counts as still open.
        switch (status) {
            case 13: case 14: case 15: case 16: case 17: case 18:   // request failed, declined, expired, fulfilled, cancelled
            case 105: case 106: case 107:                           // received: failed, complete, expired
            case 405: case 406: case 407: case 408: case 409:      // sent: complete, failed, refunded, refund failed
                return true;
            default:
                return false;
        }
    }

    /** The money arrived, or the request was paid. */
    public boolean isCompleted() {
        // Each of these codes is also final in isFinal.
        return status == 405 || status == 106 || status == 17;
    }

    public boolean isPendingRequest() {
        // True for a request of type 10 or 20 whose status isFinal does not list.
        return isRequest() && !isFinal();
    }

    /** Only a transfer can pay a request. */
    public boolean fulfillsRequest() {
        // Types 5 and 100 and both request types give false.
        return type == TYPE_SENT || type == TYPE_RECEIVED;
    }

    /** A transfer between two app users, rather than with a bare payment handle. */
    public boolean isSimpleTransfer() {
        // Besides being a transfer, it needs both jids to be non-empty.
        return fulfillsRequest() && !TextUtils.isEmpty(senderJid) && !TextUtils.isEmpty(receiverJid);
    }

    /** A request moves no money, so no payment method belongs to it. */
    public boolean shouldHidePaymentMethod() {
        return isRequest();
    }

    /** The message store still has to write the transaction and give its message the id. */
    public boolean isPendingSync() {
        return pendingSync;
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    /** Not stored yet. */
    public boolean isPendingUpdate() {
        // True until updateKey or merge gives the transaction a non-empty transactionId.
        return TextUtils.isEmpty(transactionId);
    }

    /** A transaction without a message may be linked to any. */
    public boolean belongsTo(Message2 message) {
        // With no message id there is nothing to compare, so every message matches.
        if (TextUtils.isEmpty(messageId)) {
            return true;
        }
        Message2.MessageKey key = message.key;
        // A null remoteJid never matches; otherwise the id, the direction and the chat must all
        // agree.
        return messageId.equals(key.id) && messageFromMe == key.fromMe && key.remoteJid != null
                && key.remoteJid.raw.equals(messageJid);
    }

    /** A decline or cancel message in the request's chat answers a request still open. */
    public boolean isRespondedBy(Message2 message) {
        // Matches on the chat only, not on the message id, and only while the request is still
        // open.
        return isPendingRequest() && message.key.remoteJid != null && message.key.remoteJid.raw.equals(messageJid);
    }

    /**
     * Rejects a status older than the one held, and one that changes nothing: same status,
     * timestamp and server status code.
     */
    public boolean shouldUpdate(int newStatus, long newTimestamp, int newStatusCode) {
        // Example: holding status 12 at time 1000, a new status 13 at time 900 is refused as
        // older, while at time 1000 it passes because the status changed. With no held time (0 or
        // -1), any time passes the age check.
        if (newStatus == PaymentStatus.UNSET || (timestamp > 0 && newTimestamp < timestamp)) {
            return false;
        }
        // When status and time are unchanged, the update passes only if the server status code in
        // requestDetails has changed.
        return newStatus != status || newTimestamp != timestamp || newStatusCode != statusCode(this);
    }

    public boolean isUpdatedBy(PaymentTransaction transaction) {
        // The other transaction's status code comes from its own requestDetails, and is 0 when it
        // has none.
        return shouldUpdate(transaction.status, transaction.timestamp, statusCode(transaction));
    }

    private static int statusCode(PaymentTransaction transaction) {
        return transaction.requestDetails != null ? transaction.requestDetails.statusCode : 0;
    }

    /**
     * Sets all five fields as given, nulls included, without the checks that shouldUpdate or merge
     * apply.
     */
    public void update(int status, long timestamp, String reason, String metadata, String extra) {
        this.status = status;
        this.timestamp = timestamp;
        this.reason = reason;
        this.metadata = metadata;
        this.extra = extra;
    }

    /** Takes every value that the other transaction knows. */
    public void merge(PaymentTransaction other) {
        // Each field is taken only when the other transaction has a value for it: non-null, a
        // non-zero type or status, a positive timestamp, or a currency other than UNSET.
        if (other.id != null) id = other.id;
        if (other.transactionId != null) transactionId = other.transactionId;
        if (other.type != 0) type = other.type;
        if (other.status != PaymentStatus.UNSET) status = other.status;
        if (other.timestamp > 0) timestamp = other.timestamp;
        // The later update time is kept, even when the other transaction is older.
        updatedTime = Math.max(updatedTime, other.updatedTime);
        if (other.senderJid != null) senderJid = other.senderJid;
        if (other.receiverJid != null) receiverJid = other.receiverJid;
        // The whole key moves when the other transaction names a message, so a key never mixes
        // parts of two messages.
        if (other.messageId != null) {
            messageJid = other.messageJid;
            messageFromMe = other.messageFromMe;
            messageId = other.messageId;
        }
        if (other.requestMessageId != null) requestMessageId = other.requestMessageId;
        if (other.countryCode != null) countryCode = other.countryCode;
        if (other.currency != null && other.currency != PaymentCurrency.UNSET) currency = other.currency;
        if (other.amount != null) amount = other.amount;
        if (other.credentialId != null) credentialId = other.credentialId;
        if (other.bankTransactionId != null) bankTransactionId = other.bankTransactionId;
        if (other.errorCode != null) errorCode = other.errorCode;
        if (other.memo != null) memo = other.memo;
        if (other.metadata != null) metadata = other.metadata;
        if (other.reason != null) reason = other.reason;
        if (other.extra != null) extra = other.extra;
        if (other.receiptUrl != null) receiptUrl = other.receiptUrl;
        // requestDetails and sources are taken by reference, so both instances then share the same
        // objects.
        if (other.requestDetails != null) requestDetails = other.requestDetails;
        if (other.sources != null) sources = other.sources;
        // Recomputed because the type and jids may have changed above.
        updateCounterparty();
    }

    public void setPaymentId(String id) {
        this.id = id;
    }

    public void updateKey(String transactionId, long timestamp) {
        // A non-empty id ends isPendingUpdate.
        this.transactionId = transactionId;
        this.timestamp = timestamp;
    }

    public void setSources(ArrayList<Source> sources) {
        this.sources = sources;
    }

    /** The n-th source, counted from 1; null past the end. */
    public Source getSource(int n) {
        // Counted from 1: with two sources, 1 and 2 return them, while 0 or 3 return null, as does
        // any n when there are no sources.
        return sources == null || n < 1 || n > sources.size() ? null : sources.get(n - 1);
    }

    private void updateCounterparty() {
        // Example: a request received from X and the transfer sent to X both get counterparty X,
        // so they compare equal.
        counterparty = new PaymentCounterparty(type == TYPE_SENT || type == TYPE_REQUEST_SENT ? receiverJid : senderJid);
    }

    @Override
    public String toString() {
        return "PaymentTransaction{id=" + id + " transactionId=" + transactionId + " type=" + type + " status=" + status
                + " ts=" + timestamp + " amount=" + amount + " message=" + messageId + "}";
    }

    static void writeAmount(Parcel out, PaymentAmount amount) {
        // A null amount is written as a null string and scale 0, so the parcel always holds the
        // two slots that readAmount reads.
        out.writeString(amount == null ? null : amount.value.toPlainString());
        out.writeInt(amount == null ? 0 : amount.value.scale());
    }

    static PaymentAmount readAmount(Parcel in) {
        String value = in.readString();
        // The scale is read even for a null value so that the next field starts at the right
        // place.
        int scale = in.readInt();
        // Rebuilt at the written scale, so a value like 12.50 with scale 2 comes back unchanged.
        return value == null ? null : new PaymentAmount(new BigDecimal(value), scale);
    }

    private PaymentTransaction(Parcel in) {
        id = in.readString();
        transactionId = in.readString();
        type = in.readInt();
        status = in.readInt();
        timestamp = in.readLong();
        updatedTime = in.readLong();
        senderJid = in.readString();
        receiverJid = in.readString();
        messageJid = in.readString();
        messageFromMe = in.readInt() != 0;
        messageId = in.readString();
        requestMessageId = in.readString();
        countryCode = in.readString();
        String currencyName = in.readString();
        // Stored by enum name and read back with valueOf, which throws for a name that matches no
        // constant.
        currency = currencyName == null ? null : PaymentCurrency.valueOf(currencyName);
        amount = readAmount(in);
        credentialId = in.readString();
        bankTransactionId = in.readString();
        errorCode = in.readString();
        memo = in.readString();
        metadata = in.readString();
        reason = in.readString();
        extra = in.readString();
        receiptUrl = in.readString();
        requestDetails = in.readParcelable(PaymentMetadata.class.getClassLoader());
        int sourceCount = in.readInt();
        // The -1 that writeToParcel uses for a null list leaves sources null, while 0 gives an
        // empty list.
        if (sourceCount >= 0) {
            sources = new ArrayList<>(sourceCount);
            for (int i = 0; i < sourceCount; i++) {
                // PaymentMethod.CREATOR builds a BalancePaymentMethod for balance methods.
                PaymentMethod method = in.readParcelable(PaymentMethod.class.getClassLoader());
                // Java evaluates arguments left to right, so the amount is read before the source
                // type, which matches the write order.
                sources.add(new Source(method, readAmount(in), in.readInt()));
            }
        }
        pendingSync = in.readInt() != 0;
        // counterparty and tmpInfo are not in the parcel; counterparty is rebuilt here from the
        // fields just read.
        updateCounterparty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(transactionId);
        out.writeInt(type);
        out.writeInt(status);
        out.writeLong(timestamp);
        out.writeLong(updatedTime);
        out.writeString(senderJid);
        out.writeString(receiverJid);
        out.writeString(messageJid);
        out.writeInt(messageFromMe ? 1 : 0);
        out.writeString(messageId);
        out.writeString(requestMessageId);
        out.writeString(countryCode);
        out.writeString(currency == null ? null : currency.name());
        writeAmount(out, amount);
        out.writeString(credentialId);
        out.writeString(bankTransactionId);
        out.writeString(errorCode);
        out.writeString(memo);
        out.writeString(metadata);
        out.writeString(reason);
        out.writeString(extra);
        out.writeString(receiptUrl);
        out.writeParcelable(requestDetails, flags);
        // The count, or -1 for a null list, comes first so the reader knows how many sources
        // follow.
        out.writeInt(sources == null ? -1 : sources.size());
        if (sources != null) {
            for (Source source : sources) {
                out.writeParcelable(source.method, flags);
                writeAmount(out, source.amount);
                out.writeInt(source.type);
            }
        }
        // Written last, after the sources, which is where the reader expects it.
        out.writeInt(pendingSync ? 1 : 0);
    }
}
