/*
 * Holds one received message stanza while it is read and decrypted: the key fixes its identity,
 * the reader fills the public fields, and register stores the parsed result. toMessage builds a
 * PlainMessage that carries the stanza's sender, edit state and verified level, and describe
 * renders the decryption-relevant fields for logs.
 */
package com.NorviLin.protocol;

import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.jid.Jid;

/**
 * A received message stanza before and during decryption. key, remoteJid, from and id describe one
 * identity. The reader fills the stanza attributes; message is what the plaintext was parsed into.
 */
public final class IncomingMessage {
    public final Message2.MessageKey key;
    public final Jid remoteJid;
    public final Jid from;
    public final String id;
    public final Long timestamp;
    /** The sending participant in a group or broadcast ("" when the stanza named none). */
    public String remoteResource;
    public byte mediaType;
    public EncryptedKey encryptedKey;
    public EncryptedKey extraEncryptedKey;
    public boolean needsRetry;
    public boolean broadcast;
    public Integer offline;
    public byte[] registrationId;
    public int verifiedLevel;
    public Long verifiedNameSerial;
    public byte[] verifiedNameCertificate;
    public long arrivalTime;
    public Long sendTime;
    public PaymentTransaction paymentInfo;
    public Message2 message;
    /**
     * editVersion, retryCount and flags can be written only by code in this package; outside code
     * reads them through the getters below.
     */
    int editVersion;
    int retryCount;
    int flags;

    public IncomingMessage(Message2.MessageKey key, long timestamp) {
        this.key = key;
        this.remoteJid = this.from = key.remoteJid;
        this.id = key.id;
        // The long is boxed once and shared by timestamp and sendTime; sendTime stays writable, so
        // it can later differ from timestamp.
        this.timestamp = this.sendTime = timestamp;
    }

    public int getEditVersion() {
        return editVersion;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /** Records the message its plaintext was parsed into. */
    public void register(Message2 parsed) {
        message = parsed;
    }

    /** A plain message of the given type under this stanza's key, sender and edit state. */
    public Message2 toMessage(byte type) {
        // timestamp is unboxed here; it is never null, because the constructor always sets it from
        // a long.
        Message2 plain = new PlainMessage(key, timestamp, type);
        plain.remoteResource = remoteResource;
        plain.editVersion = editVersion;
        plain.verifiedLevel = verifiedLevel;
        plain.broadcast = broadcast;
        return plain;
    }

    public String describe() {
        // Example: enc=1/2 for a pre-key message of version 2; the extra part appears only when a
        // second ciphertext is present.
        return "edit=" + editVersion + " retry=" + retryCount + " flags=" + flags + " offline=" + offline
                + " broadcast=" + broadcast + " enc=" + (encryptedKey == null ? "none" : encryptedKey.type + "/" + encryptedKey.version)
                + (extraEncryptedKey == null ? "" : " extra=" + extraEncryptedKey.type + "/" + extraEncryptedKey.version);
    }
}
