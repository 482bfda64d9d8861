/*
 * Reads an inbound protocol stream on a dedicated thread and reports how that stream ends.
 * ReaderThread calls its CallCrypto reader's readNext in a loop until it returns false or throws.
 * It then raises exactly one terminal signal on ReaderCallback: onLogout for a normal end, onError
 * for a failure. StanzaDispatcher is the per-event side. Each handler writes a log line, then
 * usually packs its arguments into an android.os.Message through MessageBuilder and hands it to
 * ReaderCallback.onMessage, while pings, IQ results and stanza acks use their own callback
 * methods. ReaderThread never calls StanzaDispatcher; the two share no state, and each holds its
 * own ReaderCallback reference.
 */
package com.NorviLin.messaging;

import android.os.Message;

import com.NorviLin.ads.StatusAd;
import com.NorviLin.biz.catalog.BusinessProduct;
import com.NorviLin.debug.DebugFlags;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.BizProfile;
import com.NorviLin.data.payments.PageInfo;
import com.NorviLin.data.payments.PaymentMethod;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.BizCatalogRequest;
import com.NorviLin.protocol.BizHours;
import com.NorviLin.protocol.BizMenu;
import com.NorviLin.protocol.BizSetting;
import com.NorviLin.protocol.BizUpdate;
import com.NorviLin.protocol.CallAccept;
import com.NorviLin.protocol.CallCrypto;
import com.NorviLin.protocol.CallOffer2;
import com.NorviLin.protocol.EncryptedKey;
import com.NorviLin.protocol.IncomingMessage;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.RelayData;
import com.NorviLin.protocol.StanzaKey;
import com.lanvedor.protocol.CallGroupInfo;
import com.lanvedor.protocol.CallOfferAck;
import com.lanvedor.protocol.VoipOptions;
import com.lanvedor.util.Callback;
import com.lanvedor.util.Log;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Extends Thread, so callers run it with start(); calling run directly would read the stream on
 * the caller's thread instead of a new one.
 */
public final class ReaderThread extends Thread {
    /**
     * Receives the terminal outcome of run, onLogout or onError; set once in the constructor and
     * never reassigned.
     */
    private final ReaderCallback callback;
    /**
     * Stream source driven by run: readNext returning true means keep reading, false means a
     * normal end, and an IOException or ProtocolException2 ends reading as a failure.
     */
    private final CallCrypto reader;

    /**
     * Sink for everything the reader side produces. Most events arrive as android.os.Message
     * objects through onMessage; onStanzaAck, onIqResult and onPing receive their values directly,
     * and onLogout and onError are the two terminal signals raised by run.
     */
    public interface ReaderCallback {
        void onMessage(Message message);

        void onStanzaAck(StanzaKey stanzaKey);

        void onIqResult(String id, ProtocolNode protocolNode);

        void onPing(long timestamp);

        void onLogout();

        void onError();
    }
    
    /**
     * Holds no state apart from its callback, so one instance can serve any number of events.
     * Every handler writes its log line before forwarding, so the event is logged even when the
     * builder or callback then throws.
     */
    public static final class StanzaDispatcher {
        /**
         * Public because statusUpdateFromTarget reaches it through a dispatcher argument; a null
         * value would make every forwarding handler throw NullPointerException after logging.
         */
        public final ReaderCallback callback;

        public StanzaDispatcher(ReaderCallback readerCallback) {
            this.callback = readerCallback;
        }

        /**
         * Bypasses MessageBuilder: the timestamp goes straight to ReaderCallback.onPing.
         */
        public final void onPingResponse(long timestamp) {
            Log.i("xmpp/reader/read/ping_response; timestamp=" + timestamp);
            this.callback.onPing(timestamp);
        }

        /**
         * The server's time in seconds, 0 when the query failed.
         */
        public final void onServerTimeResponse(long timestamp) {
            // The timestamp is wrapped unchanged, so a failed query still reaches onMessage as a
            // message carrying 0 rather than being suppressed.
            Log.i("xmpp/reader/on-server-time-response; timestamp=" + timestamp);
            this.callback.onMessage(MessageBuilder.timestampMessage(timestamp));
        }

        /**
         * Passes the whole StanzaKey to the builder; stanzaKey is only concatenated into the log,
         * so a null key would reach the builder rather than fail here.
         */
        public final void onAuthNotification(StanzaKey stanzaKey) {
            Log.i("xmpp/reader/on-auth-notification; stanzaKey=" + stanzaKey);
            this.callback.onMessage(MessageBuilder.stanzaKeyAckMessage(stanzaKey));
        }

        /**
         * The key is the only payload; the denial is identified solely by which builder made the
         * message.
         */
        public final void onLocationKeyDeny(StanzaKey stanzaKey) {
            Log.i("xmpp/reader/on-location-key-deny-notification stanzaKey: " + stanzaKey);
            this.callback.onMessage(MessageBuilder.stanzaKeyOnlyMessage(stanzaKey));
        }

        /**
         * Built with stanzaOnlyMessage rather than stanzaKeyOnlyMessage, so this and the
         * location-key deny reach onMessage through different builders despite taking identical
         * input.
         */
        public final void onMediaRetryNotification(StanzaKey stanzaKey) {
            Log.i("xmpp/reader/on-media-retry-notification; stanzaKey=" + stanzaKey);
            this.callback.onMessage(MessageBuilder.stanzaOnlyMessage(stanzaKey));
        }

        /**
         * Unpacks stanzaKey into remoteJid and id before building; stanzaKey must be non-null
         * because its id is read for the log first.
         */
        public final void onConversationsQuery(StanzaKey stanzaKey, int count, BizCatalogRequest bizCatalogRequest) {
            Log.i("xmpp/reader/read/on-qr-query-conversations " + stanzaKey.id);
            this.callback.onMessage(MessageBuilder.bizCatalogMessage(stanzaKey.remoteJid, stanzaKey.id, count, bizCatalogRequest));
        }

        /**
         * Only stanzaKey.id is forwarded; the key's remoteJid is dropped and the jid argument is
         * used instead. The status text is forwarded but not logged.
         */
        public final void onStatusUpdate(StanzaKey stanzaKey, String jid, long timestamp, String status) {
            Log.i("xmpp/reader/read/status-update jid=" + jid + " timestamp=" + timestamp);
            this.callback.onMessage(MessageBuilder.messageStatusMessage(stanzaKey.id, jid, timestamp, status));
        }

        /**
         * All five receipt fields are logged and forwarded unchanged; recipientCount and timestamp
         * are not range-checked here.
         */
        public final void onMessageReceivedByServer(MessageKey messageKey, String participant, String serverParticipantHash, int recipientCount, long timestamp) {
            Log.i("xmpp/reader/read/message-received-by-server; key=" + messageKey + "; participant=" + participant + "; serverParticipantHash=" + serverParticipantHash + "; recipientCount=" + recipientCount + "; timestamp=" + timestamp);
            this.callback.onMessage(MessageBuilder.participantReceiptMessage(messageKey, participant, serverParticipantHash, recipientCount, timestamp));
        }

        /**
         * Builds CallParams from the key with participant null, timestamp 0 and the constant 10 in
         * the slot where statusUpdateFromTarget passes its status. fromMe is kept from the key,
         * and remoteJid goes through JidUtils.toPeerJid first.
         */
        public final void onPlaybackReceived(MessageKey messageKey) {
            Log.i("xmpp/reader/read/playback-received-by-server " + messageKey);
            this.callback.onMessage(MessageBuilder.connectionMessage(new MessageBuilder.CallParams(messageKey.id, messageKey.fromMe, JidUtils.toPeerJid(messageKey.remoteJid), null, 10, 0L)));
        }

        /**
         * Same as onPlaybackReceived except for the constant 12 in the status slot, so both events
         * share connectionMessage and differ only in that value.
         */
        public final void onServerErrorReceivedByServer(MessageKey messageKey) {
            Log.i("xmpp/reader/read/server-error-received-by-server " + messageKey);
            this.callback.onMessage(MessageBuilder.connectionMessage(new MessageBuilder.CallParams(messageKey.id, messageKey.fromMe, JidUtils.toPeerJid(messageKey.remoteJid), null, 12, 0L)));
        }

        /**
         * The jid is logged but not forwarded; readReceiptMessage receives only the message key.
         */
        public final void onReadReceiptReceived(MessageKey messageKey, String jid) {
            Log.i("xmpp/reader/read/read-receipt-received-by-server " + messageKey + " " + jid);
            this.callback.onMessage(MessageBuilder.readReceiptMessage(messageKey));
        }

        /**
         * Code and phash pass through unchanged; a code of 0 or a null participant is forwarded
         * like any other value.
         */
        public final void onMessageError(MessageKey messageKey, String participant, int code, String phash) {
            Log.i("xmpp/reader/read/message-error; key=" + messageKey + "; participant=" + participant + "; code=" + code + "; phash=" + phash);
            this.callback.onMessage(MessageBuilder.messageReceiptMessage(messageKey, participant, code, phash));
        }

        /**
         * Sends one playedMessage per id, then one stanzaKeyBundleMessage for the whole stanza, so
         * the callback sees N+1 messages. For ids {"a","b"} that is two playedMessage calls
         * followed by the bundle. An empty array still produces the bundle; a null array throws
         * before anything is sent.
         */
        public final void onServerErrorTargets(StanzaKey stanzaKey, String[] ids) {
            for (String id : ids) {
                // Re-read on every pass though they never change: every target shares the stanza's
                // remoteJid and participant.
                String remoteJid = stanzaKey.remoteJid;
                String participant = stanzaKey.participant;
                Log.i("xmpp/reader/read/server-error-for-target remote_jid = " + remoteJid + "; id = " + id + "; participant = " + participant);
                this.callback.onMessage(MessageBuilder.playedMessage(id, remoteJid, participant));
            }
            this.callback.onMessage(MessageBuilder.stanzaKeyBundleMessage(stanzaKey));
        }

        /**
         * Static counterpart of onServerErrorTargets that takes the dispatcher explicitly and
         * routes through its public callback field. Each id becomes a connectionMessage with
         * fromMe fixed to true plus the caller's status and timestamp, and the bundle message
         * always follows, even for an empty array. With ids {"x"} and status 5 the callback gets
         * CallParams("x", true, remoteJid, participant, 5, timestamp), then the bundle.
         */
        public static void statusUpdateFromTarget(StanzaDispatcher dispatcher, StanzaKey stanzaKey, String[] ids, int status, long timestamp) {
            for (String id : ids) {
                String remoteJid = stanzaKey.remoteJid;
                String participant = stanzaKey.participant;
                Log.i("xmpp/reader/read/status-update-from-target id = " + id + "; remoteJid = " + remoteJid + "; paricipant = " + participant + "; status = " + status + "; timestamp = " + timestamp);
                dispatcher.callback.onMessage(MessageBuilder.connectionMessage(new MessageBuilder.CallParams(id, true, remoteJid, participant, status, timestamp)));
            }
            dispatcher.callback.onMessage(MessageBuilder.stanzaKeyBundleMessage(stanzaKey));
        }

        /**
         * Forwards stanzaKey.id with the jid whose status was deleted; the key's remoteJid is not
         * used.
         */
        public final void onStatusDelete(StanzaKey stanzaKey, String jid) {
            Log.i("xmpp/reader/read/status-delete jid=" + jid);
            this.callback.onMessage(MessageBuilder.msgJidMessage(stanzaKey.id, jid));
        }

        /**
         * Builds a one-line summary for the log, then hands the IncomingMessage object itself to
         * stanzaMessage.
         */
        public final void onMessage(IncomingMessage incomingMessage) {
            // Measured against the device clock. The result is in milliseconds only if timestamp
            // is, and a timestamp ahead of the device clock gives a negative value: 1000 ms in the
            // future yields -1000.
            long delay = System.currentTimeMillis() - incomingMessage.timestamp;
            StringBuilder stringBuilder = new StringBuilder("xmpp/reader/read/message ");
            stringBuilder.append(incomingMessage.id);
            stringBuilder.append(" ");
            stringBuilder.append(incomingMessage.from);
            stringBuilder.append(" ");
            // An empty resource logs as "none"; a null resource is not equal to "", so
            // StringBuilder appends it as "null".
            stringBuilder.append("".equals(incomingMessage.remoteResource) ? "none" : incomingMessage.remoteResource);
            stringBuilder.append(" ");
            stringBuilder.append(delay);
            stringBuilder.append(" ");
            stringBuilder.append(incomingMessage.mediaType);
            stringBuilder.append(" ");
            // describe() runs only for the log; if it throws, the message is never forwarded.
            stringBuilder.append(incomingMessage.describe());
            Log.i(stringBuilder.toString());
            this.callback.onMessage(MessageBuilder.stanzaMessage(incomingMessage));
        }

        /**
         * Only the jid and error code are forwarded; no photo data goes with an error.
         */
        public final void onProfilePhotoError(Jid jid, int code) {
            Log.i("xmpp/reader/read/profilephotoerror " + jid + " code:" + code);
            this.callback.onMessage(MessageBuilder.chatStateMessage(jid, code));
        }

        /**
         * A null id maps to -1, and any other id must parse as an int. Parsing happens after the
         * log line is written, so a rejected update still leaves a log entry.
         */
        public final void onProfilePhotoReceived(Jid jid, String id, URL url, byte[] data, String type) {
            try {
                StringBuilder stringBuilder = new StringBuilder("xmpp/reader/read/profilephotoreceived ");
                stringBuilder.append(jid);
                stringBuilder.append(" id:");
                stringBuilder.append(id);
                stringBuilder.append(" type:");
                stringBuilder.append(type);
                stringBuilder.append("has_url:");
                stringBuilder.append(url != null);
                stringBuilder.append(" has_data:");
                stringBuilder.append(data != null);
                Log.i(stringBuilder.toString());
                // Integer.parseInt accepts only decimal text within int range: "42" gives 42,
                // while "abc" or "3000000000" throws. Because the try also covers the builder and
                // callback.onMessage, a NumberFormatException thrown inside either is swallowed
                // the same way.
                this.callback.onMessage(MessageBuilder.previewMessage(jid, id == null ? -1 : Integer.parseInt(id), url, data, type));
            } catch (NumberFormatException ignored) {
                // A non-numeric photo id drops the update.
            }
        }

        /**
         * Both bounds pass through unchanged; nothing checks that beforeTimestamp and
         * afterTimestamp are in order.
         */
        public final void onFullSyncNotify(StanzaKey stanzaKey, long beforeTimestamp, long afterTimestamp) {
            Log.i("xmpp/reader/read/sync-notify-do-full-sync; stanzaKey=" + stanzaKey + "; beforeTimestamp=" + beforeTimestamp + "; afterTimestamp=" + afterTimestamp);
            this.callback.onMessage(MessageBuilder.timeRangeMessage(stanzaKey, beforeTimestamp, afterTimestamp));
        }

        /**
         * The data bytes are forwarded but not logged; the log records only the key, time and
         * expiration.
         */
        public final void onGdpr(StanzaKey stanzaKey, long time, byte[] data, long expiration) {
            Log.i("xmpp/reader/read/gdpr " + stanzaKey + " time:" + time + " expiration:" + expiration);
            this.callback.onMessage(MessageBuilder.expiringDataMessage(stanzaKey, time, data, expiration));
        }

        /**
         * Unlike onSyncNotifyAdd, this variant also puts a Callback into the message.
         * Arrays.toString prints a null hash as "null" instead of failing.
         */
        public final void onSyncNotifyAddContact(StanzaKey stanzaKey, byte[] jidHash, Callback contactSyncCallback) {
            Log.i("xmpp/reader/read/sync-notify-add; stanzaKey=" + stanzaKey + "; jidHash=" + Arrays.toString(jidHash));
            this.callback.onMessage(MessageBuilder.contactSyncMessage(stanzaKey, jidHash, contactSyncCallback));
        }

        /**
         * Builds from the key's remoteJid and id plus the removed jid; onSyncNotifyUpdate passes
         * the same three values to fromMsgJidRefMessage.
         */
        public final void onSyncNotifyRemove(StanzaKey stanzaKey, String jid) {
            Log.i("xmpp/reader/read/sync-notify-remove " + jid);
            this.callback.onMessage(MessageBuilder.fromMsgJidMessage(stanzaKey.remoteJid, stanzaKey.id, jid));
        }

        /**
         * Takes the same inputs as onSyncNotifyAddContact minus the Callback, and builds with
         * jidHashMessage.
         */
        public final void onSyncNotifyAdd(StanzaKey stanzaKey, byte[] jidHash) {
            StringBuilder stringBuilder = new StringBuilder("xmpp/reader/read/sync-notify-add; stanzaKey=");
            stringBuilder.append(stanzaKey);
            stringBuilder.append("; jidHash=");
            stringBuilder.append(Arrays.toString(jidHash));
            Log.i(stringBuilder.toString());
            this.callback.onMessage(MessageBuilder.jidHashMessage(stanzaKey, jidHash));
        }

        /**
         * Same argument order as onSyncNotifyRemove; only the builder differs.
         */
        public final void onSyncNotifyUpdate(StanzaKey stanzaKey, String jid) {
            Log.i("xmpp/reader/read/sync-notify-update " + jid);
            this.callback.onMessage(MessageBuilder.fromMsgJidRefMessage(stanzaKey.remoteJid, stanzaKey.id, jid));
        }

        /**
         * The flag is the entire payload of booleanMessage.
         */
        public final void onConnectionActive(boolean active) {
            Log.i("xmpp/reader/read/connectionactive/set " + active);
            this.callback.onMessage(MessageBuilder.booleanMessage(active));
        }

        /**
         * Log only: no message is sent, so host, reconnect and size never reach the callback.
         */
        public final void onStreamDebug(String host, boolean reconnect, int size) {
            Log.i("xmpp/reader/read/stream/debug host=" + host + " reconnect=" + reconnect + " size=" + size);
        }

        /**
         * The URL string is forwarded without parsing; a null url passes through.
         */
        public final void onSonarUrl(String url) {
            Log.i("xmpp/reader/read/sonar/url = " + url);
            this.callback.onMessage(MessageBuilder.stringMessage(url));
        }

        /**
         * Logs the first child element when there is one, then forwards the node's code attribute.
         */
        public final void onStreamError(ProtocolNode protocolNode) {
            StringBuilder stringBuilder;
            ProtocolNode[] children = protocolNode.children;
            // A null or empty child array logs the bare tag; only children[0] is ever described,
            // and later children are ignored.
            if (children == null || children.length <= 0) {
                Log.i("xmpp/reader/read/stream/error");
            } else {
                stringBuilder = new StringBuilder("xmpp/reader/read/stream/error ");
                stringBuilder.append(children[0].tag);
                stringBuilder.append(" ");
                // A null data array prints as "null" through Arrays.toString.
                stringBuilder.append(Arrays.toString(children[0].data));
                Log.i(stringBuilder.toString());
            }
            try {
                // getIntAttribute is given 0 as its second argument. If it throws
                // ProtocolException2, the exception is logged and no message reaches the callback
                // at all.
                this.callback.onMessage(MessageBuilder.errorCodeMessage(protocolNode.getIntAttribute("code", 0)));
            } catch (ProtocolException2 e) {
                Log.e(e);
            }
        }

        /**
         * Only the code is forwarded, through discardedErrorMessage.
         */
        public final void onCreateBusinessCatalogError(int code) {
            Log.i("xmpp/reader/on-create-business-catalog-error:" + code);
            this.callback.onMessage(MessageBuilder.discardedErrorMessage(code));
        }

        /**
         * The product list is forwarded with the code, but neither is logged.
         */
        public final void onEditBusinessProductError(int code, List<BusinessProduct> products) {
            Log.i("xmpp/reader/on-edit-business-product-error");
            this.callback.onMessage(MessageBuilder.catalogErrorMessage(code, products));
        }

        /**
         * All six strings and both flags are forwarded in order through loginMessage; only from
         * and ref appear in the log.
         */
        public final void onQrSyncSuccess(String from, String id, String ref, String info, String detail, String extra, boolean firstFlag, boolean secondFlag) {
            Log.i("xmpp/reader/read/on-qr-sync-success " + from + " " + ref);
            this.callback.onMessage(MessageBuilder.loginMessage(from, id, ref, info, detail, extra, firstFlag, secondFlag));
        }

        /**
         * Error-level log only; nothing is forwarded to the callback.
         */
        public final void onQrConvoSeenError(int code, String id) {
            Log.e("xmpp/reader/read/on-qr-convo-seen-error " + code + " " + id);
        }

        /**
         * Both id and code are forwarded to refCodeMessage, but only the code is logged.
         */
        public final void onQrSyncError(String id, int code) {
            Log.i("xmpp/reader/read/on-qr-sync-error " + code);
            this.callback.onMessage(MessageBuilder.refCodeMessage(id, code));
        }

        /**
         * Error-level log only; code and detail are not forwarded.
         */
        public final void onDenyError(int code, int detail) {
            Log.e("xmpp/reader/read/on-qr-deny-error " + code + " " + detail);
        }

        /**
         * Error-level log only; the code is not forwarded.
         */
        public final void onQrDisconnectError(int code) {
            Log.e("xmpp/reader/read/on-qr-disconnect-error " + code);
        }

        /**
         * Builds from the key's remoteJid and id plus ref; stanzaKey must be non-null because its
         * id is read for the log first.
         */
        public final void onQrPing(StanzaKey stanzaKey, String ref) {
            Log.i("xmpp/reader/read/on-qr-ping " + stanzaKey.id + " " + ref);
            this.callback.onMessage(MessageBuilder.refMessage(stanzaKey.remoteJid, stanzaKey.id, ref));
        }

        /**
         * Only the jid is logged; the timestamp and encrypted key go to timedProtocolMessage
         * without being logged.
         */
        public final void onLocationUpdate(String jid, long timestamp, EncryptedKey encryptedKey) {
            Log.i("xmpp/reader/on-location-update jid: " + jid);
            this.callback.onMessage(MessageBuilder.timedProtocolMessage(jid, timestamp, encryptedKey));
        }

        /**
         * All six values are forwarded in order; encryptedKey is the one argument left out of the
         * log.
         */
        public final void onFinalLocationUpdate(StanzaKey stanzaKey, String contextJid, String msgId, EncryptedKey encryptedKey, int retryCount, long cachedTime) {
            Log.i("xmpp/reader/on-final-location-update stanzaKey: " + stanzaKey + "; contextJid=" + contextJid + "; msgId=" + msgId + "; retryCount=" + retryCount + "; cachedTime=" + cachedTime);
            this.callback.onMessage(MessageBuilder.messageRetryMessage(stanzaKey, contextJid, msgId, encryptedKey, retryCount, cachedTime));
        }

        /**
         * The raw byte data is forwarded but not logged.
         */
        public final void onLiveLocationRetry(StanzaKey stanzaKey, String contextJid, String msgId, byte[] data, int retryCount) {
            Log.i("xmpp/reader/on-final-live=location-retry stanzaKey: " + stanzaKey + "; contextJid=" + contextJid + "; msgId=" + msgId + "; retryCount=" + retryCount);
            this.callback.onMessage(MessageBuilder.messageKeyMessage(stanzaKey, contextJid, msgId, data, retryCount));
        }

        /**
         * encryptedKey and count are forwarded but not logged.
         */
        public final void onLocationKey(StanzaKey stanzaKey, EncryptedKey encryptedKey, int count) {
            Log.i("xmpp/reader/on-location-key-notification stanzaKey: " + stanzaKey);
            this.callback.onMessage(MessageBuilder.protocolRequestMessage(stanzaKey, encryptedKey, count));
        }

        /**
         * Same shape as onLocationKey, with raw bytes in place of an EncryptedKey, and built with
         * jidHashCountMessage.
         */
        public final void onLocationKeyRetry(StanzaKey stanzaKey, byte[] data, int count) {
            Log.i("xmpp/reader/on-location-key-retry-notification stanzaKey: " + stanzaKey);
            this.callback.onMessage(MessageBuilder.jidHashCountMessage(stanzaKey, data, count));
        }

        /**
         * The key and sequence number pass unchanged to stampedKeyMessage.
         */
        public final void onLocationDisabled(StanzaKey stanzaKey, long sequenceNumber) {
            Log.i("xmpp/reader/on-location-disabled-notification stanzaKey= " + stanzaKey + "; sequenceNumber=" + sequenceNumber);
            this.callback.onMessage(MessageBuilder.stampedKeyMessage(stanzaKey, sequenceNumber));
        }

        /**
         * jids must be non-null because size() is called for the log; an empty set still produces
         * a message.
         */
        public final void onBlocklist(Set<Jid> jids) {
            Log.i("xmpp/reader/read/blocklist " + jids.size());
            this.callback.onMessage(MessageBuilder.jidSetMessage(jids));
        }

        /**
         * Only the exact string "audio" maps to 1. Any other media value, including null or
         * "Audio", maps to 0.
         */
        public final void onComposing(String jid, String participant, String media) {
            Log.i("xmpp/reader/read/compose/composing " + jid + " " + participant + " " + media);
            this.callback.onMessage(MessageBuilder.mediaAuthorMessage(jid, participant, "audio".equals(media) ? 1 : 0));
        }

        /**
         * A pause carries no media flag, unlike onComposing.
         */
        public final void onComposingPaused(String jid, String participant) {
            Log.i("xmpp/reader/read/compose/paused " + jid + " " + participant);
            this.callback.onMessage(MessageBuilder.jidAuthorMessage(jid, participant));
        }

        /**
         * All three values go to lastSeenMessage; a timestamp of 0 is forwarded as it is.
         */
        public final void onPresenceUnavailable(String jid, String extra, long timestamp) {
            Log.i("xmpp/reader/read/presence/unavailable " + jid + " " + extra + " " + timestamp);
            this.callback.onMessage(MessageBuilder.lastSeenMessage(jid, extra, timestamp));
        }

        /**
         * Takes the same inputs as onPresenceUnsubscribe; only the builder separates available
         * from unsubscribe.
         */
        public final void onPresenceAvailable(String jid, String extra) {
            Log.i("xmpp/reader/read/presence/available " + jid + " " + extra);
            this.callback.onMessage(MessageBuilder.pushNameMessage(jid, extra));
        }

        public final void onPresenceUnsubscribe(String jid, String extra) {
            Log.i("xmpp/reader/read/presence/unsubscribe " + jid + " " + extra);
            this.callback.onMessage(MessageBuilder.pushNameAckMessage(jid, extra));
        }

        /**
         * The map must be non-null because its size is logged; its entries are not written to the
         * log.
         */
        public final void onDirtyTable(Map<String, String> map) {
            Log.i("onDirty/table size:" + map.size());
            this.callback.onMessage(MessageBuilder.mapMessage(map));
        }

        /**
         * Both counts are forwarded together; zero counts still produce a message.
         */
        public final void onOfflineComplete(int count, int callMessageCount) {
            Log.i("xmpp/reader/read/offline-complete count=" + count + " callMessageCount=" + callMessageCount);
            this.callback.onMessage(MessageBuilder.callCountMessage(count, callMessageCount));
        }

        /**
         * Bypasses MessageBuilder: the IQ id and node go straight to ReaderCallback.onIqResult.
         */
        public final void onIqResponse(String id, ProtocolNode protocolNode) {
            Log.i("xmpp/reader/on-iq-response; id=" + id);
            this.callback.onIqResult(id, protocolNode);
        }

        /**
         * Both booleans are forwarded together in one flagsMessage.
         */
        public final void onTwoFactorAuthResponse(boolean code, boolean email) {
            Log.i("xmpp/reader/on-get-two-factor-auth-response code=" + code + " email" + email);
            this.callback.onMessage(MessageBuilder.flagsMessage(code, email));
        }

        /**
         * Logged at warning level with the server's error text; all four values are forwarded.
         */
        public final void onSetTwoFactorAuthError(String from, String id, int errorCode, String errorMessage) {
            Log.w("xmpp/reader/on-set-two-factor-auth-error errorCode: " + errorCode + " errorMessage: " + errorMessage);
            this.callback.onMessage(MessageBuilder.codeErrorMessage(from, id, errorCode, errorMessage));
        }

        /**
         * Logs only the blob length, or "null", never its bytes; a 256-byte blob logs as
         * certBlob=[256]. A null blob is still forwarded.
         */
        public final void onCreateBizVnameCert(byte[] certBlob) {
            StringBuilder stringBuilder = new StringBuilder("xmpp/reader/on-create-biz-vname-cert certBlob=[");
            stringBuilder.append(certBlob != null ? Integer.valueOf(certBlob.length) : "null");
            stringBuilder.append("]");
            Log.i(stringBuilder.toString());
            this.callback.onMessage(MessageBuilder.certMessage(certBlob));
        }

        /**
         * reason is forwarded, but only the code is logged.
         */
        public final void onCreateBizVnameCertError(int code, String reason) {
            Log.i("xmpp/reader/on-create-biz-vname-cert-error code=" + code);
            this.callback.onMessage(MessageBuilder.errorReasonMessage(code, reason));
        }

        /**
         * Uses the same length-only logging as onCreateBizVnameCert; serial is forwarded but not
         * logged.
         */
        public final void onGetBizVnameCert(String jid, byte[] certBlob, long serial, int vlevel) {
            StringBuilder stringBuilder = new StringBuilder("xmpp/reader/on-get-biz-vname-cert jid=");
            stringBuilder.append(jid);
            stringBuilder.append(" certBlob=[");
            stringBuilder.append(certBlob != null ? Integer.valueOf(certBlob.length) : "null");
            stringBuilder.append("] vlevel=");
            stringBuilder.append(vlevel);
            Log.i(stringBuilder.toString());
            this.callback.onMessage(MessageBuilder.certBlobMessage(jid, certBlob, serial, vlevel));
        }

        /**
         * Both the jid and the code are forwarded.
         */
        public final void onGetBizVnameCertError(String jid, int code) {
            Log.i("xmpp/reader/on-get-biz-vname-cert-error jid=" + jid + " code=" + code);
            this.callback.onMessage(MessageBuilder.jidErrorMessage(jid, code));
        }

        /**
         * Forwards all thirteen values in order to callStartMessage; voipOptions, data and flag
         * are left out of the log.
         */
        public final void onCallVideoChanged(StanzaKey stanzaKey, String callId, long epochTimeMillis, byte videoState, byte videoOrientation, int screenWidth, int screenHeight, String codecType, byte supportedCodecFlags, String voipSettingsType, VoipOptions voipOptions, byte[] data, boolean flag) {
            Log.i("xmpp/reader/on-call-video-changed stanzaKey=" + stanzaKey + " callId=" + callId + " epochTimeMillis=" + epochTimeMillis + " videoState=" + videoState + " videoOrientation=" + videoOrientation + "screenWidth=" + screenWidth + " screenHeight=" + screenHeight + " codecType=" + codecType + " supportedCodecFlags=" + supportedCodecFlags + " voipSettingsType=" + voipSettingsType);
            this.callback.onMessage(MessageBuilder.callStartMessage(stanzaKey, callId, epochTimeMillis, videoState, videoOrientation, screenWidth, screenHeight, codecType, supportedCodecFlags, voipSettingsType, voipOptions, data, flag));
        }

        /**
         * voipOptions, data and flag are forwarded but not logged.
         */
        public final void onCallVideoChangedAck(String from, String id, String callId, String voipSettingsType, VoipOptions voipOptions, byte[] data, boolean flag) {
            Log.i("xmpp/reader/on-call-video-changed-ack from=" + from + " id=" + id + " callId=" + callId + " voipSettingsType=" + voipSettingsType);
            this.callback.onMessage(MessageBuilder.voipSettingsMessage(from, id, callId, voipSettingsType, voipOptions, data, flag));
        }

        /**
         * The log relies on CallOfferAck's toString; the object itself is forwarded.
         */
        public final void onCallOfferAck(CallOfferAck callOfferAck) {
            Log.i("xmpp/reader/read/on-call-offer-ack " + callOfferAck);
            this.callback.onMessage(MessageBuilder.offerAckMessage(callOfferAck));
        }

        /**
         * The log relies on CallOffer2's toString; the object itself is forwarded.
         */
        public final void onCallOffer(CallOffer2 callOffer) {
            Log.i("xmpp/reader/on-call-offer " + callOffer);
            this.callback.onMessage(MessageBuilder.offerMessage(callOffer));
        }

        /**
         * calleeBadAsn is forwarded together with the routing ids and call id.
         */
        public final void onCallOfferReceipt(String from, String id, String callId, boolean calleeBadAsn) {
            Log.i("xmpp/reader/on-call-offer-receipt from=" + from + " id=" + id + " callId=" + callId + " calleeBadASN=" + calleeBadAsn);
            this.callback.onMessage(MessageBuilder.calleeBadAsnMessage(from, id, callId, calleeBadAsn));
        }

        /**
         * Only the routing ids and the call id are passed; no detail of the corruption is carried.
         */
        public final void onCallOfferAckCorrupt(String from, String id, String callId) {
            Log.i("xmpp/reader/on-call-offer-ack-corrupt from=" + from + " id=" + id + " callId=" + callId);
            this.callback.onMessage(MessageBuilder.callIdMessage(from, id, callId));
        }

        /**
         * width, height, flags, extra and data are forwarded but not logged.
         */
        public final void onCallOfferPreAccept(StanzaKey stanzaKey, String callId, long epochTimeMillis, String encoding, int rate, String videoEncoding, byte videoOrientation, int width, int height, byte flags, int extra, byte[] data) {
            Log.i("xmpp/reader/on-call-offer-pre-accept stanzaKey=" + stanzaKey + " callId=" + callId + " epochTimeMillis=" + epochTimeMillis + " encoding=" + encoding + " rate=" + rate + " videoEncoding=" + videoEncoding + " videoOrientation=" + videoOrientation);
            this.callback.onMessage(MessageBuilder.videoCodecMessage(stanzaKey, callId, epochTimeMillis, encoding, rate, videoEncoding, videoOrientation, width, height, flags, extra, data));
        }

        /**
         * callAccept is rendered through its toString in the log; all five arguments are forwarded
         * in order to callAcceptMessage.
         */
        public final void onCallOfferAccept(StanzaKey stanzaKey, CallAccept callAccept, long epochTimeMillis, String peerPlatform, String peerAppVersion) {
            StringBuilder stringBuilder = new StringBuilder("xmpp/reader/on-call-offer-accept stanzaKey=");
            stringBuilder.append(stanzaKey);
            stringBuilder.append(" ");
            stringBuilder.append(callAccept);
            stringBuilder.append(" epochTimeMillis=");
            stringBuilder.append(epochTimeMillis);
            stringBuilder.append(" peerPlatform=");
            stringBuilder.append(peerPlatform);
            stringBuilder.append(" peerAppVersion=");
            Log.i(stringBuilder.toString());
            this.callback.onMessage(MessageBuilder.callAcceptMessage(stanzaKey, callAccept, epochTimeMillis, peerPlatform, peerAppVersion));
        }

        /**
         * Like the other call ack handlers in this class, this one passes only from and id; the
         * handlers differ only in which MessageBuilder method they call.
         */
        public final void onCallOfferAcceptAck(String from, String id) {
            Log.i("xmpp/reader/on-call-offer-accept-ack from=" + from + " id=" + id);
            this.callback.onMessage(MessageBuilder.callReadyMessage(from, id));
        }

        /**
         * Adds the call id to the from and id pair.
         */
        public final void onCallOfferAcceptReceipt(String from, String id, String callId) {
            Log.i("xmpp/reader/on-call-offer-accept-receipt from=" + from + " id=" + id + " callId=" + callId);
            this.callback.onMessage(MessageBuilder.callDeclinedMessage(from, id, callId));
        }

        /**
         * Ack pair only, built with callEndedLocalMessage.
         */
        public final void onCallPeerStateAck(String from, String id) {
            Log.i("xmpp/reader/on-call-peer-state-ack from=" + from + " id=" + id);
            this.callback.onMessage(MessageBuilder.callEndedLocalMessage(from, id));
        }

        /**
         * end is forwarded with the call id and time.
         */
        public final void onCallMute(StanzaKey stanzaKey, String callId, long epochTimeMillis, boolean end) {
            Log.i("xmpp/reader/on-call-mute stanzaKey=" + stanzaKey + " callId=" + callId + " epochTimeMillis=" + epochTimeMillis + " end=" + end);
            this.callback.onMessage(MessageBuilder.callEndMessage(stanzaKey, callId, epochTimeMillis, end));
        }

        /**
         * Ack pair only, built with callUpgradeMessage.
         */
        public final void onCallMuteAck(String from, String id) {
            Log.i("xmpp/reader/on-call-mute-ack from=" + from + " id=" + id);
            this.callback.onMessage(MessageBuilder.callUpgradeMessage(from, id));
        }

        /**
         * state is forwarded but not logged.
         */
        public final void onCallInterruption(StanzaKey stanzaKey, String callId, long epochTimeMillis, boolean end, int state) {
            Log.i("xmpp/reader/on-call-interruption stanzaKey=" + stanzaKey + " callId=" + callId + " epochTimeMillis=" + epochTimeMillis + " end=" + end);
            this.callback.onMessage(MessageBuilder.callTypeMessage(stanzaKey, callId, epochTimeMillis, end, state));
        }

        /**
         * Ack pair only, built with callVideoOnMessage.
         */
        public final void onCallInterruptionAck(String from, String id) {
            Log.i("xmpp/reader/on-call-interruption-ack from=" + from + " id=" + id);
            this.callback.onMessage(MessageBuilder.callVideoOnMessage(from, id));
        }

        /**
         * The endpoint bytes are logged through Arrays.toString, so a null endpoint prints "null"
         * rather than throwing.
         */
        public final void onCallRelayElection(StanzaKey stanzaKey, String callId, long epochTimeMillis, byte[] endpoint, int latency) {
            Log.i("xmpp/reader/on-call-relay-election stanzaKey=" + stanzaKey + " callId=" + callId + " epochTimeMillis=" + epochTimeMillis + " endpoint=" + Arrays.toString(endpoint) + " latenciy=" + latency);
            this.callback.onMessage(MessageBuilder.endpointLatencyMessage(stanzaKey, callId, epochTimeMillis, endpoint, latency));
        }

        /**
         * Ack pair only, built with callVideoOffMessage.
         */
        public final void onCallRelayElectionAck(String from, String id) {
            Log.i("xmpp/reader/on-call-relay-election-ack from=" + from + " id=" + id);
            this.callback.onMessage(MessageBuilder.callVideoOffMessage(from, id));
        }

        /**
         * endpoints is a nested byte[][], so it is logged with Arrays.deepToString, which prints
         * each inner array's bytes where Arrays.toString would print only identity strings.
         * Nothing checks that endpoints and latencies have equal lengths.
         */
        public final void onCallRelayLatency(StanzaKey stanzaKey, String callId, long epochTimeMillis, byte[][] endpoints, int[] latencies, int relayTransactionId) {
            StringBuilder stringBuilder = new StringBuilder("xmpp/reader/on-call-relay-latency stanzaKey=");
            stringBuilder.append(stanzaKey);
            stringBuilder.append(" callId=");
            stringBuilder.append(callId);
            stringBuilder.append(" epochTimeMillis=");
            stringBuilder.append(epochTimeMillis);
            stringBuilder.append(" endpoints=");
            stringBuilder.append(Arrays.deepToString(endpoints));
            stringBuilder.append(" latencies=");
            stringBuilder.append(Arrays.toString(latencies));
            stringBuilder.append(" relayTransactionId=");
            stringBuilder.append(relayTransactionId);
            Log.i(stringBuilder.toString());
            this.callback.onMessage(MessageBuilder.relayEndpointsMessage(stanzaKey, callId, epochTimeMillis, endpoints, latencies, relayTransactionId));
        }

        /**
         * Ack pair only, built with callMutedMessage.
         */
        public final void onCallRelayLatencyAck(String from, String id) {
            Log.i("xmpp/reader/on-call-relay-latency-ack from=" + from + " id=" + id);
            this.callback.onMessage(MessageBuilder.callMutedMessage(from, id));
        }

        /**
         * keyData, extraData and from are forwarded but kept out of the log.
         */
        public final void onCallRekey(StanzaKey stanzaKey, String from, String callId, byte[] keyData, byte keyFlags, int transactionId, byte[] extraData, byte retry) {
            Log.i("xmpp/reader/read/on-call-rekey stanzaKey=" + stanzaKey + " callId=" + callId + " transactionId=" + transactionId + " retry=" + retry);
            this.callback.onMessage(MessageBuilder.callKeysMessage(stanzaKey, from, callId, keyData, keyFlags, transactionId, extraData, retry));
        }

        /**
         * Logged under the same on-call-rekey tag as onCallRekey, so in the logs the two differ
         * only in which fields appear; keyData is forwarded but not logged.
         */
        public final void onCallRekeyRetry(StanzaKey stanzaKey, String callId, byte[] keyData, byte retry) {
            StringBuilder stringBuilder = new StringBuilder("xmpp/reader/read/on-call-rekey stanzaKey=");
            stringBuilder.append(stanzaKey);
            stringBuilder.append(" callId=");
            stringBuilder.append(callId);
            stringBuilder.append(" retry=");
            stringBuilder.append(retry);
            Log.i(stringBuilder.toString());
            this.callback.onMessage(MessageBuilder.callRetryMessage(stanzaKey, callId, keyData, retry));
        }

        /**
         * Ack pair only, built with fromIdMessage.
         */
        public final void onCallRekeyAck(String from, String id) {
            Log.i("xmpp/reader/on-call-rekey-ack from=" + from + " id=" + id);
            this.callback.onMessage(MessageBuilder.fromIdMessage(from, id));
        }

        /**
         * Three parallel arrays describe the endpoints: deepToString prints the nested byte arrays
         * and toString the flat ones. Nothing here checks that their lengths agree.
         */
        public final void onCallTransport(StanzaKey stanzaKey, String callId, long epochTimeMillis, byte[][] endpoints, int[] endpointPriorities, boolean[] endpointEnablePortPredicting, int netMedium) {
            StringBuilder stringBuilder = new StringBuilder("xmpp/reader/on-call-transport stanzaKey=");
            stringBuilder.append(stanzaKey);
            stringBuilder.append(" callId=");
            stringBuilder.append(callId);
            stringBuilder.append(" epochTimeMillis=");
            stringBuilder.append(epochTimeMillis);
            stringBuilder.append(" endpoints=");
            stringBuilder.append(Arrays.deepToString(endpoints));
            stringBuilder.append(" endpointPriorities=");
            stringBuilder.append(Arrays.toString(endpointPriorities));
            stringBuilder.append(" endpointEnablePortPredicting=");
            stringBuilder.append(Arrays.toString(endpointEnablePortPredicting));
            stringBuilder.append(" netMedium=");
            stringBuilder.append(netMedium);
            Log.i(stringBuilder.toString());
            this.callback.onMessage(MessageBuilder.endpointPriorityMessage(stanzaKey, callId, epochTimeMillis, endpoints, endpointPriorities, endpointEnablePortPredicting, netMedium));
        }

        /**
         * Ack pair only, built with callResumeMessage.
         */
        public final void onCallTransportAck(String from, String id) {
            Log.i("xmpp/reader/on-call-transport-ack from=" + from + " id=" + id);
            this.callback.onMessage(MessageBuilder.callResumeMessage(from, id));
        }

        /**
         * from is forwarded but not logged; reason and duration are both logged and forwarded.
         */
        public final void onCallTerminate(StanzaKey stanzaKey, String from, String callId, long epochTimeMillis, String reason, long duration) {
            StringBuilder stringBuilder = new StringBuilder("xmpp/reader/on-call-terminate stanzaKey=");
            stringBuilder.append(stanzaKey);
            stringBuilder.append(" callId=");
            stringBuilder.append(callId);
            stringBuilder.append(" epochTimeMillis=");
            stringBuilder.append(epochTimeMillis);
            stringBuilder.append(" reason=");
            stringBuilder.append(reason);
            stringBuilder.append(" duration=");
            stringBuilder.append(duration);
            Log.i(stringBuilder.toString());
            this.callback.onMessage(MessageBuilder.callTerminateMessage(stanzaKey, from, callId, epochTimeMillis, reason, duration));
        }

        /**
         * Ack pair only, built with callHoldMessage.
         */
        public final void onCallTerminateAck(String from, String id) {
            Log.i("xmpp/reader/on-call-terminate-ack from=" + from + " id=" + id);
            this.callback.onMessage(MessageBuilder.callHoldMessage(from, id));
        }

        /**
         * bitrate, width and height are forwarded but not logged.
         */
        public final void onCallFlowControl(StanzaKey stanzaKey, String callId, int transactionId, int bitrate, int width, int height) {
            Log.i("xmpp/reader/read/on-call-flow-control stanzaKey=" + stanzaKey + " callId=" + callId + " transactionId=" + transactionId);
            this.callback.onMessage(MessageBuilder.videoBitrateMessage(stanzaKey, callId, transactionId, bitrate, width, height));
        }

        /**
         * Ack pair only, built with callStartedMessage.
         */
        public final void onCallFlowControlAck(String from, String id) {
            Log.i("xmpp/reader/on-call-flow-control-ack from=" + from + " id=" + id);
            this.callback.onMessage(MessageBuilder.callStartedMessage(from, id));
        }

        /**
         * Ack pair only, built with callMuteMessage.
         */
        public final void onCallOfferPreacceptAck(String from, String id) {
            Log.i("xmpp/reader/on-call-offer-preaccept-ack from=" + from + " id=" + id);
            this.callback.onMessage(MessageBuilder.callMuteMessage(from, id));
        }

        /**
         * The registration bytes are logged in full through Arrays.toString; from is forwarded but
         * not logged.
         */
        public final void onCallOfferReject(StanzaKey stanzaKey, String from, String callId, long epochTimeMillis, String reason, byte[] registration, int retryCount) {
            StringBuilder stringBuilder = new StringBuilder("xmpp/reader/on-call-offer-reject stanzaKey=");
            stringBuilder.append(stanzaKey);
            stringBuilder.append(" callId=");
            stringBuilder.append(callId);
            stringBuilder.append(" epochTimeMillis=");
            stringBuilder.append(epochTimeMillis);
            stringBuilder.append(" reason=");
            stringBuilder.append(reason);
            stringBuilder.append(" registration=");
            stringBuilder.append(Arrays.toString(registration));
            stringBuilder.append(" retryCount=");
            stringBuilder.append(retryCount);
            Log.i(stringBuilder.toString());
            this.callback.onMessage(MessageBuilder.callRegistrationMessage(stanzaKey, from, callId, epochTimeMillis, reason, registration, retryCount));
        }

        /**
         * Ack pair only, built with callRingingMessage.
         */
        public final void onCallOfferRejectAck(String from, String id) {
            Log.i("xmpp/reader/on-call-offer-reject-ack from=" + from + " id=" + id);
            this.callback.onMessage(MessageBuilder.callRingingMessage(from, id));
        }

        /**
         * Adds callId to the from and id pair.
         */
        public final void onCallOfferRejectReceipt(String from, String id, String callId) {
            Log.i("xmpp/reader/on-call-offer-reject-receipt from=" + from + " id=" + id + " callId=" + callId);
            this.callback.onMessage(MessageBuilder.callSwitchMessage(from, id, callId));
        }

        /**
         * relayData and callGroupInfo are logged through their toString; from is forwarded but not
         * logged.
         */
        public final void onCallGroupInfo(StanzaKey stanzaKey, String from, String callId, RelayData relayData, CallGroupInfo callGroupInfo) {
            Log.i("xmpp/reader/read/on-call-group-info stanzaKey=" + stanzaKey + " callId=" + callId + " " + relayData + " callGroupInfo=" + callGroupInfo);
            this.callback.onMessage(MessageBuilder.callGroupMessage(stanzaKey, from, callId, relayData, callGroupInfo));
        }

        /**
         * batteryState is forwarded as an int with no range check.
         */
        public final void onCallNotifyMessage(StanzaKey stanzaKey, String callId, int batteryState) {
            Log.i("xmpp/reader/on-call-notify-message stanzaKey=" + stanzaKey + " callId=" + callId + " batteryState=" + batteryState);
            this.callback.onMessage(MessageBuilder.batteryStateMessage(stanzaKey, callId, batteryState));
        }

        /**
         * paymentTransaction must be non-null because its id is read for the log.
         */
        public final void onPaymentTransactionUpdate(StanzaKey stanzaKey, PaymentTransaction paymentTransaction) {
            Log.i("xmpp/reader/on-recv-payment-transaction-update: stanzaKey:" + stanzaKey + " paymentTransactionInfo id:" + paymentTransaction.id);
            this.callback.onMessage(MessageBuilder.paymentTransactionMessage(stanzaKey, paymentTransaction));
        }

        /**
         * Only the jid is logged; the profile is forwarded whole.
         */
        public final void onSetBizProfile(String jid, BizProfile bizProfile) {
            Log.i("xmpp/reader/on-set-biz-profile jid=" + jid);
            this.callback.onMessage(MessageBuilder.bizProfileUpdateMessage(jid, bizProfile));
        }

        /**
         * Warning-level log; code and reason are forwarded to errorMessage.
         */
        public final void onSetBizVnameCertError(int code, String reason) {
            Log.w("xmpp/reader/on-set-biz-vname-cert-error code: " + code + ", reason: " + reason);
            this.callback.onMessage(MessageBuilder.errorMessage(code, reason));
        }

        /**
         * Bypasses MessageBuilder: the key goes straight to ReaderCallback.onStanzaAck.
         */
        public final void onAck(StanzaKey stanzaKey) {
            Log.i("xmpp/reader/on-ack; stanzaKey=" + stanzaKey);
            this.callback.onStanzaAck(stanzaKey);
        }

        /**
         * This and the next three action handlers unpack stanzaKey into remoteJid and id and
         * attach one business object each; stanzaKey must be non-null.
         */
        public final void onSetChatAction(StanzaKey stanzaKey, BizUpdate bizUpdate) {
            Log.i("xmpp/reader/read/on-qr-action-set-chat");
            this.callback.onMessage(MessageBuilder.bizUpdateMessage(stanzaKey.remoteJid, stanzaKey.id, bizUpdate));
        }

        /**
         * bizSetting is written to the log through its toString, unlike the sibling action
         * handlers.
         */
        public final void onLabelAction(StanzaKey stanzaKey, BizSetting bizSetting) {
            Log.i("xmpp/reader/read/on-qr-action-label " + bizSetting);
            this.callback.onMessage(MessageBuilder.bizSettingMessage(stanzaKey.remoteJid, stanzaKey.id, bizSetting));
        }

        public final void onSetPictureAction(StanzaKey stanzaKey, BizMenu bizMenu) {
            Log.i("xmpp/reader/read/on-qr-action-set-pic");
            this.callback.onMessage(MessageBuilder.bizMenuMessage(stanzaKey.remoteJid, stanzaKey.id, bizMenu));
        }

        public final void onSetPresenceAction(StanzaKey stanzaKey, BizHours bizHours) {
            Log.i("xmpp/reader/read/on-qr-action-set-prs");
            this.callback.onMessage(MessageBuilder.bizHoursMessage(stanzaKey.remoteJid, stanzaKey.id, bizHours));
        }

        /**
         * Counterpart of onSetBizProfile, built with bizProfileMessage instead of
         * bizProfileUpdateMessage.
         */
        public final void onGetBizProfile(String jid, BizProfile bizProfile) {
            Log.i("xmpp/reader/on-get-biz-profile jid=" + jid);
            this.callback.onMessage(MessageBuilder.bizProfileMessage(jid, bizProfile));
        }

        /**
         * Only the code is forwarded.
         */
        public final void onGetBizProfileError(int code) {
            Log.i("xmpp/reader/on-get-biz-profile-error code=" + code);
            this.callback.onMessage(MessageBuilder.callErrorAckMessage(code));
        }

        /**
         * Locales are formatted for the log through StringResources; data is forwarded but not
         * logged.
         */
        public final void onGetBizLanguagePack(Locale[] requested, Locale locale, String hash, String ns, byte[] data) {
            Log.i("xmpp/reader/on-get-biz-language-pack requested=" + StringResources.formatLocales(requested) + " locale=" + StringResources.formatLocale(locale) + " hash=" + hash + " ns=" + ns);
            this.callback.onMessage(MessageBuilder.localeRequestMessage(requested, locale, hash, ns, data));
        }

        /**
         * Only the code is logged; the requested locales, names and namespace are also forwarded.
         */
        public final void onGetBizLanguagePackError(Locale[] requested, String[] names, String namespace, int code) {
            Log.i("xmpp/reader/on-get-biz-language-pack-error code=" + code);
            this.callback.onMessage(MessageBuilder.localeHashMessage(requested, names, namespace, code));
        }

        /**
         * The list is forwarded with its request id and code; it is never dereferenced here, so a
         * null list passes through.
         */
        public final void onSendPaymentMethodResponse(String id, int code, ArrayList<PaymentMethod> paymentMethods) {
            Log.i("xmpp/reader/on-send-payment-method-response: " + id + ": " + code);
            this.callback.onMessage(MessageBuilder.paymentMethodsMessage(id, code, paymentMethods));
        }

        /**
         * transactions and pageInfo are forwarded but not logged.
         */
        public final void onRecvPaymentTransactionsResponse(String id, int code, ArrayList<PaymentTransaction> transactions, PageInfo pageInfo) {
            Log.i("xmpp/reader/on-recv-payment-transactions-response: " + id + ": " + code);
            this.callback.onMessage(MessageBuilder.paymentTransactionsMessage(id, code, transactions, pageInfo));
        }

        /**
         * id, code and text are forwarded; the log line includes none of them.
         */
        public final void onRecvPaymentCountrySpecificError(String id, int code, String text) {
            Log.i("xmpp/reader/on-recv-payment-country-specific-error");
            this.callback.onMessage(MessageBuilder.bizOpReasonMessage(id, code, text));
        }

        /**
         * detail and text are forwarded but not logged.
         */
        public final void onSendPaymentMethodError(String id, int code, int detail, String text) {
            Log.i("xmpp/reader/on-send-payment-method-error: " + id + ": " + code);
            this.callback.onMessage(MessageBuilder.bizOpErrorMessage(id, code, detail, text));
        }

        public final void onRecvPaymentTransactionsError(String id, int code, String text) {
            Log.i("xmpp/reader/on-recv-payment-transactions-error: " + id + ": 13");
            this.callback.onMessage(MessageBuilder.bizOpSubtypeMessage(id, code, text));
        }

        /**
         * id, value and code are forwarded in order.
         */
        public final void onSendValidateBinResponse(String id, String value, int code) {
            Log.i("xmpp/reader/on-send-validate-bin-response: " + id + ": 16");
            this.callback.onMessage(MessageBuilder.bizValidityMessage(id, value, code));
        }

        /**
         * status is forwarded as an int, together with the request id.
         */
        public final void onCancelRequestResponse(String id, int status) {
            Log.i("xmpp/reader/on-recv-payment-cancel-request-response: status: " + status);
            this.callback.onMessage(MessageBuilder.statusMessage(id, status));
        }

        /**
         * id and code are forwarded, but only accept, outage and sandbox are logged.
         */
        public final void onPaymentTosResponse(String id, int code, int accept, int outage, int sandbox) {
            Log.i("xmpp/reader/on-recv-payment-tos-response: accept: " + accept + " outage: " + outage + " sandbox: " + sandbox);
            this.callback.onMessage(MessageBuilder.bizOpOutcomeMessage(id, code, accept, outage, sandbox));
        }

        /**
         * ads must be non-null because its size is logged; an empty list still produces a message.
         * The list is passed as a raw List.
         */
        public final void onStatusAds(List<StatusAd> ads) {
            Log.i("xmpp/reader/on-status-ads count=" + ads.size());
            this.callback.onMessage(MessageBuilder.listMessage((List) ads));
        }

        /**
         * Only the code is forwarded.
         */
        public final void onStatusAdsError(int code) {
            Log.i("xmpp/reader/on-status-ads-error code=" + code);
            this.callback.onMessage(MessageBuilder.callIdErrorMessage(code));
        }

        /**
         * malformations is forwarded but not logged.
         */
        public final void onStatusAdMalformed(String trackingToken, List<String> malformations) {
            Log.i("xmpp/reader/on-status-ad-malformed trackingToken=" + trackingToken);
            this.callback.onMessage(MessageBuilder.malformationsMessage(trackingToken, malformations));
        }

        /**
         * Passes null as the first argument of mediaPolicyMessage, then the policy name and the
         * eight integer limits in declaration order; none of the integers are logged.
         */
        public final void onStatusAdsPolicy(String policyName, int minMedia, int minStatuses, int timeGap, int requestTimeGap, int viewSlot, int minViewMedia, int viewMediaGap, int viewReelGap) {
            Log.i("xmpp/reader/on-status-ads-policy name=" + policyName);
            this.callback.onMessage(MessageBuilder.mediaPolicyMessage(null, policyName, minMedia, minStatuses, timeGap, requestTimeGap, viewSlot, minViewMedia, viewMediaGap, viewReelGap));
        }

        /**
         * Only the code is forwarded, through unhandledErrorCodeMessage.
         */
        public final void onStatusAdsPolicyError(int code) {
            Log.i("xmpp/reader/on-status-ads-policy-error code=" + code);
            this.callback.onMessage(MessageBuilder.unhandledErrorCodeMessage(code));
        }

        /**
         * Skips MessageBuilder and builds the Message directly with Message.obtain(Handler, int,
         * int, int): what is 0, arg1 is fixed at 91 and arg2 carries the code; the handler is
         * null.
         */
        public final void onCapabilityError(int code) {
            Log.i("xmpp/reader/on-capability-error");
            this.callback.onMessage(Message.obtain(null, 0, 91, code));
        }
    }

    /**
     * Passes "ReaderThread" to Thread as this thread's name; nothing is read until start() runs
     * run.
     */
    public ReaderThread(ReaderCallback readerCallback, CallCrypto callCrypto) {
        super("ReaderThread");
        this.callback = readerCallback;
        this.reader = callCrypto;
    }

    /**
     * Reads until the reader reports the end of the stream or fails, then signals one outcome. A
     * normal end, where readNext returns false, leads to onLogout; IOException and
     * ProtocolException2 lead to onError. Any other Throwable also triggers onError and is
     * rethrown, so the thread ends with that exception.
     */
    @Override
    public final void run() {
        // Set by the two expected failure types so that onError runs after the try blocks, outside
        // the Throwable handler, and the thread then returns normally instead of throwing.
        boolean failed = false;
        try {
            try {
                // All work happens inside readNext; the empty body just repeats the call until it
                // returns false.
                while (this.reader.readNext()) {
                }
            } catch (IOException e) {
                Log.i("xmpp/reader/io-error", e);
                failed = true;
            } catch (ProtocolException2 e) {
                // Logs the exception's bufString field in its own line before the stack trace.
                StringBuilder stringBuilder = new StringBuilder("xmpp/reader/corrupt-stream-error/stanza ");
                stringBuilder.append(e.bufString);
                Log.i(stringBuilder.toString());
                Log.i("xmpp/reader/corrupt-stream-error", e);
                // In debug builds a corrupt stream is escalated: the RuntimeException is caught by
                // the outer Throwable handler, which calls onError once and rethrows, so failed is
                // never set and the thread dies with the wrapped exception.
                if (DebugFlags.isDebug()) {
                    throw new RuntimeException(e);
                }
                failed = true;
            }
        } catch (Throwable t) {
            Log.i("xmpp/reader/error");
            this.callback.onError();
            throw t;
        }
        // Reached only when no exception propagated; failed separates an IOException or
        // ProtocolException2 from a normal end.
        if (failed) {
            Log.i("xmpp/reader/error");
            this.callback.onError();
            return;
        }
        // Reached only when readNext returned false.
        Log.i("xmpp/reader/logout");
        this.callback.onLogout();
    }
}
