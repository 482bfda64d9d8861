/*
 * Checks and converts decrypted incoming messages into the app's stored message types. unpad
 * strips the length-byte padding and records a failure on the MessageReceiveEvent instead of
 * throwing. countMessageTypes and isValid decide whether a CallProto holds exactly one kind of
 * content. parseMessage builds a revoke, media or text Message2, copies the sender fields from the
 * IncomingMessage, and registers the result on it. Other failures throw MediaException with the
 * reason code, and the remaining helpers handle media-key info, file hashes, byte counts and
 * revocability.
 */
package com.lanvedor.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.NorviLin.AppConfig2;
import com.NorviLin.R;
import com.NorviLin.Statistics;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.localizedtext.ActionMessage.CallProto;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.protocol.EncryptedKey;
import com.NorviLin.protocol.IncomingMessage;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.ContactsMessage;
import com.NorviLin.protocol.media.EditMessage;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.RawMessage;
import com.NorviLin.protocol.media.TextMessage;
import com.NorviLin.protocol.media.VideoMessage;
import com.NorviLin.protocol.media.VideoMessage2;
import com.lanvedor.MediaData;
import com.lanvedor.fieldstats.events.MessageReceiveEvent;

import java.util.Arrays;
import java.util.Collection;

/**
 * Turns a decrypted message (a CallProto) into the message the app stores, and the checks on it.
 * The plaintext is padded: its last byte n (1 to 255) counts the n padding bytes at its end.
 */
public final class MediaUtils {
    private MediaUtils() {
    }

    /** A received message that cannot be used; e2eFailureReason is the receive event's failure reason. */
    public static final class MediaException extends Exception {
        /**
         * Set once in the constructor; this class itself raises 12, for an empty template or for a
         * message with neither video nor text.
         */
        public final int e2eFailureReason;

        public MediaException(int e2eFailureReason) {
            super("e2e failure " + e2eFailureReason);
            this.e2eFailureReason = e2eFailureReason;
        }
    }

    /** The plaintext without its padding, or null (failure 10 on the event) when the padding is bad. */
    public static byte[] unpad(byte[] padded, MessageReceiveEvent event) {
        // The last byte is read unsigned, so 0xff means 255 padding bytes, and an empty array
        // yields 0, which is rejected below. For example, 10 bytes ending in 3 keep the first 7.
        int padding = padded.length == 0 ? 0 : padded[padded.length - 1] & 0xff;
        // Zero padding, or more padding than there are bytes, is invalid, so the event is marked
        // failed and null is returned rather than throwing.
        if (padding == 0 || padding > padded.length) {
            event.success = false;
            event.failureReason = 10;
            return null;
        }
        return Arrays.copyOf(padded, padded.length - padding);
    }

    /** How many kinds of content the message holds: protocol message, video, template and text. */
    public static int countMessageTypes(CallProto proto) {
        // A sender key distribution is not counted, so a proto with only that counts 0. For
        // example, text plus video gives 2, which isValid rejects.
        return (proto.hasProtocolMessage() ? 1 : 0) + (proto.hasVideo() ? 1 : 0) + (proto.hasHsm() ? 1 : 0) + (proto.hasText() ? 1 : 0);
    }

    public static int countUnknownTags(CallProto proto) {
        // This counter lives on the proto itself; getUnsupportedMediaType turns any positive count
        // into raw type 2.
        return proto.unknownTagCount;
    }

    /** One kind of content, or none beside a sender key distribution. */
    public static boolean isValid(CallProto proto, int messageTypes) {
        // && binds tighter than ||, so exactly one kind is always valid, zero kinds is valid only
        // with a sender key distribution, and two or more kinds never are.
        return messageTypes == 1 || messageTypes == 0 && proto.hasSenderKeyDistribution();
    }

    public static boolean hasValidTypeCount(CallProto proto, int messageTypes) {
        // Same result as isValid.
        return isValid(proto, messageTypes);
    }

    /** The raw type (2) a message with content unknown to this build is kept as, else 0. */
    public static int getUnsupportedMediaType(CallProto proto) {
        // Any positive count, whether 1 or 5, maps to 2.
        return proto.unknownTagCount > 0 ? 2 : 0;
    }

    /** A template message must have something to show. */
    public static void validateHsm(CallProto proto, Message2.MessageKey key) throws MediaException {
        // All three must be empty to fail, so a title alone or a single element passes. proto.hsm
        // is read without a null check, so this must only be called when hasHsm() is true.
        if (TextUtils.isEmpty(proto.hsm.title) && proto.hsm.elements.isEmpty() && TextUtils.isEmpty(proto.hsm.footer)) {
            Log.w("mediautils/empty-hsm; message.key=" + key);
            throw new MediaException(12);
        }
    }

    public static void verifyHsm(CallProto proto, Message2.MessageKey key) throws MediaException {
        // Same check as validateHsm.
        validateHsm(proto, key);
    }

    /** The revoke, text, picture or video message that proto holds, sent as incoming; it is registered on incoming. */
    public static Message2 parseMessage(AppConfig2 me, JidResolver jidResolver, PaymentsManager paymentsManager, CallProto proto, IncomingMessage incoming,
                                        boolean acceptNoMediaIntegrityProofs, boolean embedThumbnail, boolean fromHistory) throws MediaException {
        // Edit version 7 is tested first, so a revoke is returned even when the proto also holds
        // video or text, and that content is never read.
        if (incoming.getEditVersion() == 7) {
            // A revoke names the revoked message by its own key and carries no content.
            EditMessage revoke = new EditMessage(incoming.key, incoming.timestamp);
            copySender(incoming, revoke);
            incoming.register(revoke);
            return revoke;
        }
        // Checked before text, so a proto carrying both becomes a media message.
        if (proto.hasVideo()) {
            // A picture comes in the video field with its image mime type; its file's address in the attachment.
            MediaMessage media = proto.video.mimeType.startsWith("image/") ? new VideoMessage2(incoming, proto.video, acceptNoMediaIntegrityProofs, embedThumbnail)
                    : new VideoMessage(incoming, proto.video, acceptNoMediaIntegrityProofs, embedThumbnail);
            // An empty attachment is stored as null; buildAttachment turns null back into an empty
            // string.
            media.mediaUrl = TextUtils.isEmpty(proto.video.attachment) ? null : proto.video.attachment;
            copySender(incoming, media);
            incoming.register(media);
            return media;
        }
        // Anything that is not a revoke, video or text fails here with 12, including a template or
        // protocol message on its own.
        if (!proto.hasText()) {
            throw new MediaException(12);
        }
        TextMessage message = new TextMessage(incoming.key, incoming.timestamp);
        copySender(incoming, message);
        message.setText(proto.text);
        if (incoming.paymentInfo != null) {
            // The stanza's transaction goes with the message to be stored; a stored one is found by its server id.
            message.paymentTransaction = incoming.paymentInfo;
            message.paymentTransaction.transactionId = incoming.paymentInfo.id;
            message.paymentTransaction.setPendingSync(true);
        }
        incoming.register(message);
        return message;
    }

    public static Message2 createMessage(AppConfig2 me, JidResolver jidResolver, PaymentsManager paymentsManager, CallProto proto, IncomingMessage incoming,
                                         boolean acceptNoMediaIntegrityProofs, boolean embedThumbnail, boolean fromHistory) throws MediaException {
        // Same as parseMessage.
        return parseMessage(me, jidResolver, paymentsManager, proto, incoming, acceptNoMediaIntegrityProofs, embedThumbnail, fromHistory);
    }

    /** The message kept as received: data (may be null) under the given raw type. */
    public static RawMessage createRawMessage(IncomingMessage incoming, byte[] data, int type) {
        // type is cast to byte, so only values from -128 to 127 are kept unchanged;
        // getUnsupportedMediaType yields 2.
        RawMessage message = new RawMessage(incoming.key, incoming.timestamp, (byte) type);
        copySender(incoming, message);
        message.setData(data);
        return message;
    }

    /** Counts the message and its ciphertext bytes in the usage statistics. */
    public static void recordIncomingMessage(Statistics statistics, IncomingMessage incoming) {
        // A missing extra key, or key data that is null, counts as 0 bytes. For example, keys of
        // 120 and 0 bytes add 120.
        statistics.addMessageReceived(size(incoming.encryptedKey) + size(incoming.extraEncryptedKey));
    }

    /** The media key of a received media message. */
    public static void applyMediaKey(MediaMessage message, MediaData data, byte[] mediaKey) {
        // The key is stored on data alone; message is not changed here.
        data.mediaKey = mediaKey;
    }

    /** The media-key info: "key time ms,streams" (1 when a streaming sidecar comes along). */
    public static String buildMediaKeyInfo(MediaData data) {
        // For example, 1500 ms with a sidecar gives "1500,1".
        return data.mediaKeyTimestampMs + "," + (data.hasStreamingSidecar ? 1 : 0);
    }

    /** Reads what buildMediaKeyInfo wrote; other text leaves data as it is. */
    public static void applyMediaInfo(MediaData data, String mediaInfo) {
        // Null text gives no parts and leaves data unchanged. String.split drops trailing empty
        // pieces, so "1500," has one part and is ignored too.
        String[] parts = mediaInfo == null ? new String[0] : mediaInfo.split(",");
        if (parts.length == 2) {
            // A timestamp that fails to parse keeps the current value, yet the sidecar flag is
            // still set from the second part, and anything but "1" clears it.
            data.mediaKeyTimestampMs = NumberUtils.parseLongOrDefault(parts[0], data.mediaKeyTimestampMs);
            data.hasStreamingSidecar = "1".equals(parts[1]);
        }
    }

    /** A file hash is the Base64 of a SHA-256 (32 bytes). */
    public static boolean validateFileHash(String fileHash, Message2.MessageKey key) {
        try {
            // Null, text that is not Base64, and a decoded length other than 32 (such as 16 bytes)
            // all fall through to the warning and return false.
            if (fileHash != null && Base64.decode(fileHash, Base64.DEFAULT).length == 32) {
                return true;
            }
        } catch (IllegalArgumentException e) {
            // not Base64
        }
        Log.w("mediautils/bad-file-hash; message.key=" + key);
        return false;
    }

    /** A media message can go end-to-end encrypted once it has a media key. */
    public static boolean isEncryptable(MediaMessage message) {
        // A null mediaData also counts as not encryptable.
        return message.mediaData != null && message.mediaData.mediaKey != null;
    }

    /** The attachment of an outgoing media message: the address its encrypted file was uploaded to. */
    public static String buildAttachment(Context context, AppConfig2 me, MediaMessage message) {
        // A null address gives an empty string, never null.
        return message.mediaUrl == null ? "" : message.mediaUrl;
    }

    /** A message that has not reached the server (status below 4) or a system row (6) cannot be revoked for everyone. */
    public static boolean hasUnrevokableMessage(Collection<Message2> messages) {
        for (Message2 message : messages) {
            // The first match ends the scan; an empty collection returns false.
            if (message.status < 4 || message.status == 6) {
                return true;
            }
        }
        return false;
    }

    /** The chat-list line for a message sharing several contacts. */
    public static String getContactsSummary(StringResources strings, ContactsMessage message) {
        // The result is the same resource string whatever the message holds.
        return strings.getString(R.string.conversations_most_recent_contact_array);
    }

    private static int size(EncryptedKey key) {
        // A null key or null data counts as 0 bytes.
        return key == null || key.data == null ? 0 : key.data.length;
    }

    /**
     * Every message built here gets these sender fields before it is returned or registered.
     */
    private static void copySender(IncomingMessage incoming, Message2 message) {
        message.remoteResource = incoming.remoteResource;
        // This is how a revoke carries edit version 7.
        message.editVersion = incoming.getEditVersion();
        message.verifiedLevel = incoming.verifiedLevel;
        message.broadcast = incoming.broadcast;
    }
}
