/*
 * Base of every stored chat message: a fixed key, timestamp and one-byte media type set at
 * construction, plus public row, status, receipt and payment fields that stores and readers fill
 * in. Text lives in data and thumbnail bytes in rawData, each reachable through paired accessors.
 * Media getters return empty values here for subclasses to override, getThumbnail builds its
 * Thumbnail lazily, and copyFrom and copyContentTo split a message's state into stored-row state
 * and content when rows are replaced or copied under a new key.
 */
package com.NorviLin.protocol;

import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.jid.Jid;
import com.lanvedor.util.Callback;

import java.util.List;

/**
 * One chat message, a row of the messages table. key and messageKey are one key, jid its chat;
 * mediaType, type and messageType are one media type (media_wa_type). The data column is the
 * text (or a Base64 thumbnail) and raw_data the raw thumbnail bytes.
 */
public abstract class Message2 {
    public final MessageKey key;
    public final MessageKey messageKey;
    public final Jid jid;
    public final byte mediaType;
    public final byte type;
    public final byte messageType;
    public long timestamp;
    public long rowId;
    public int status;
    /** The group participant (or status poster) who sent it; for outgoing broadcasts the recipients, comma-separated. */
    public String remoteResource;
    public String senderId;
    public String receiver;
    public PaymentTransaction paymentTransaction;
    public PaymentTransaction paymentData;
    public String paymentTransactionId;
    public Message2 quoted;
    public long quotedRowId;
    public List<String> mentionedJids;
    public int origin;
    public int recipientCount;
    public int editVersion;
    public int thumbnailType;
    public int plaintextType;
    public Long plaintextTime;
    public int subtype;
    public int verifiedLevel;
    public int state;
    public long receiptServerTimestamp;
    public double latitude;
    public double longitude;
    public boolean read;
    public boolean starred;
    public boolean deleting;
    public boolean groupReceipt;
    public boolean broadcast;
    public boolean viewed;
    public Callback addedListener;
    public Transport transport;
    private String data;
    private byte[] rawData;
    private String multicastId;
    private int flags;
    private Thumbnail thumbnail;

    public Message2(MessageKey key, long timestamp, byte mediaType) {
        // key and messageKey are the same object, and the three type fields always hold one value;
        // all are final, so they cannot drift apart.
        this.key = this.messageKey = key;
        this.jid = key.remoteJid;
        this.timestamp = timestamp;
        this.mediaType = this.type = this.messageType = mediaType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getText() {
        return data;
    }

    /**
     * getText and getThumbnailText both read this same field.
     */
    public void setText(String text) {
        data = text;
    }

    public String getThumbnailText() {
        return data;
    }

    public byte[] getThumbnailBytes() {
        return rawData;
    }

    /**
     * setThumbnailBytes and setData both write rawData, so the later call wins.
     */
    public void setThumbnailBytes(byte[] bytes) {
        rawData = bytes;
    }

    public byte[] getRawData() {
        return rawData;
    }

    /**
     * True when either the text or the raw bytes are set.
     */
    public boolean hasData() {
        return data != null || rawData != null;
    }

    public void setData(byte[] bytes) {
        rawData = bytes;
    }

    public boolean isTextMessage() {
        return mediaType == 0;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Flags are only ever added; no method here clears one.
     */
    public void setFlag(int flag) {
        flags |= flag;
    }

    public void setMentions(List<String> jids) {
        mentionedJids = jids;
    }

    public String getMulticastId() {
        return multicastId;
    }

    public void setMulticastId(String id) {
        multicastId = id;
    }

    public void setPlaintextType(int plaintextType) {
        this.plaintextType = plaintextType;
    }

    /** Made on first use for the types Thumbnail accepts; null for the others. */
    public synchronized Thumbnail getThumbnail() {
        if (thumbnail == null && Thumbnail.isThumbnailType(type)) {
            thumbnail = new Thumbnail(this);
        }
        return thumbnail;
    }

    public String getParticipant() {
        return remoteResource;
    }

    /** The participant who sent it, or the chat itself in a one-to-one chat. */
    public String getSenderRawJid() {
        // Example: a remoteResource that is null or of length 0 falls back to the chat jid's raw
        // string, which is itself null when jid is null.
        return remoteResource != null && !remoteResource.isEmpty() ? remoteResource : getChatJid();
    }

    public String getChatJid() {
        return jid == null ? null : jid.raw;
    }

    public String getParticipantHash() {
        return senderId;
    }

    public String getCaption() {
        return getMediaCaption();
    }

    /**
     * Base values for messages without a media file: null, or 0 for sizes and durations.
     */
    public String getMediaUrl() {
        return null;
    }

    public String getMediaMimeType() {
        return null;
    }

    public long getMediaSize() {
        return 0;
    }

    public String getMediaName() {
        return null;
    }

    public String getMediaCaption() {
        return null;
    }

    public String getMediaHash() {
        return null;
    }

    public int getMediaDuration() {
        return 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Takes over the stored row's state (row id, status, read marks, receipts) from the row this message replaces. */
    public void copyFrom(Message2 stored) {
        // Example: a stored row 42 with status 5 and read set leaves this message at rowId 42,
        // status 5 and read; its timestamp, key and content stay its own.
        rowId = stored.rowId;
        status = stored.status;
        read = stored.read;
        starred = stored.starred;
        receiptServerTimestamp = stored.receiptServerTimestamp;
        recipientCount = stored.recipientCount;
    }

    /** Copies the content and status (not the key, row, read marks or receipts) into a copy under another key. */
    protected void copyContentTo(Message2 copy) {
        // References are copied, not contents: the copy shares rawData's array, mentionedJids'
        // list and the quoted message with this one.
        copy.data = data;
        copy.rawData = rawData;
        copy.thumbnailType = thumbnailType;
        copy.mentionedJids = mentionedJids;
        copy.multicastId = multicastId;
        copy.quoted = quoted;
        copy.quotedRowId = quotedRowId;
        copy.origin = origin;
        copy.remoteResource = remoteResource;
        copy.senderId = senderId;
        copy.latitude = latitude;
        copy.longitude = longitude;
        copy.status = status;
        copy.flags = flags;
    }

    public enum Transport {
        RELAY
    }

    /**
     * A message's identity: chat, direction and id. remoteJid, jid and chatJid are one value, chatId
     * is its raw string.
     */
    public static final class MessageKey {
        public final Jid remoteJid;
        public final Jid jid;
        public final Jid chatJid;
        public final String chatId;
        public final boolean fromMe;
        public final String id;

        /**
         * A null remoteJid is allowed and gives a null chatId.
         */
        public MessageKey(Jid remoteJid, boolean fromMe, String id) {
            this.remoteJid = this.jid = this.chatJid = remoteJid;
            this.chatId = remoteJid == null ? null : remoteJid.raw;
            this.fromMe = fromMe;
            this.id = id;
        }

        /**
         * Gives a key with the same chat, direction and id, equal to other but a distinct object.
         */
        public MessageKey(MessageKey other) {
            this(other.remoteJid, other.fromMe, other.id);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof MessageKey)) {
                return false;
            }
            MessageKey other = (MessageKey) o;
            // Only remoteJid, fromMe and id are compared; the other jid fields always equal
            // remoteJid, so they add nothing.
            return fromMe == other.fromMe && equal(remoteJid, other.remoteJid) && equal(id, other.id);
        }

        private static boolean equal(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }

        @Override
        public int hashCode() {
            int h = remoteJid == null ? 0 : remoteJid.hashCode();
            // 1231 and 1237 are the values Boolean.hashCode uses for true and false; equal keys
            // always hash alike, because the same three fields are used.
            h = 31 * h + (fromMe ? 1231 : 1237);
            return 31 * h + (id == null ? 0 : id.hashCode());
        }

        @Override
        public String toString() {
            return "Key[id=" + id + ", from_me=" + fromMe + ", remote_jid=" + remoteJid + "]";
        }
    }
}
