/*
 * Reads the incoming stanza stream one frame at a time and turns each node into calls on the
 * StanzaDispatcher held in readerCallback. readNext reads a big-endian length and then the frame
 * bytes, and parses them with ProtocolNode.fromBytes. dispatch switches on the tag: iq answers go
 * to the ResponseCallback removed from pending by id, and other stanzas go through helpers for
 * messages, receipts, acks, notifications and calls. callbackFor maps a request code and its
 * Bundle to the ResponseCallback that handles the answer. Static helpers convert enc, call key,
 * voip settings and te endpoints between nodes and values.
 */
package com.NorviLin.protocol;

import android.content.Context;
import android.os.Bundle;

import com.NorviLin.ContactCache;
import com.NorviLin.GroupLeaveManager;
import com.NorviLin.UploadStatus;
import com.NorviLin.WebActionHandler;
import com.NorviLin.ads.AdMalformationException;
import com.NorviLin.ads.AdParser;
import com.NorviLin.ads.StatusAd;
import com.NorviLin.core.Clock;
import com.NorviLin.data.BizProfile;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.messaging.ReaderThread;
import com.NorviLin.payments.PaymentError;
import com.NorviLin.payments.PaymentNetwork;
import com.NorviLin.payments.PaymentResponse;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.proto.messages.CallProtoMessage;
import com.NorviLin.twofactor.TwoFactorAuthManager;
import com.google.c.e;
import com.lanvedor.protocol.CallGroupInfo;
import com.lanvedor.protocol.CallOfferAck;
import com.lanvedor.protocol.VoipOptions;
import com.lanvedor.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stanza reader of one connection. Each readNext reads one length-framed node, hands an iq
 * answer to the ResponseCallback registered under its id, and routes every other stanza
 * by its tag to the matching StanzaDispatcher method. Times on the wire are in seconds.
 */
public final class CallCrypto implements MessageChannel.Requests {
    /**
     * 16 << 20 = 16,777,216 bytes; a larger or negative length is refused before the frame buffer
     * is allocated.
     */
    private static final int MAX_FRAME = 16 << 20;
    /**
     * The array index is the EncryptedKey type number in both directions, so "pkmsg" is type 1 in
     * both readEncNode and buildEncNode; reordering the array changes the wire mapping.
     */
    private static final String[] ENC_TYPES = {"msg", "pkmsg", "skmsg"};

    /**
     * Public so that handlers built outside this class, such as BizLanguagePackCallback, can
     * report through it.
     */
    public final ReaderThread.StanzaDispatcher readerCallback;
    public final PaymentResponseParser paymentParser;
    public final PaymentsManager paymentsManager;
    public final Context context;
    private final DataInputStream in;
    /**
     * readIq removes each entry as its answer arrives, so a handler runs at most once per id.
     */
    private final Map<String, ResponseCallback> pending;

    /** pending: the answer handlers of the iqs sent, by id; readNext takes them out. */
    public CallCrypto(Context context, InputStream in, ReaderThread.StanzaDispatcher readerCallback, Map<String, ResponseCallback> pending, PaymentResponseParser paymentParser, PaymentsManager paymentsManager) {
        this.context = context;
        // DataInputStream supplies the big-endian readInt and the readFully that readNext relies
        // on.
        this.in = new DataInputStream(in);
        this.readerCallback = readerCallback;
        this.pending = pending;
        this.paymentParser = paymentParser;
        this.paymentsManager = paymentsManager;
    }

    @Override
    public ResponseCallback callbackFor(int code, String id, Bundle data) {
        switch (code) {
            case 16:
                return GroupLeaveManager.getInstance().leaveCallback(JidResolver.getInstance().resolve(data.getString("jid")));
            case 17:
                return new ResponseCallback() {
                    @Override
                    public void onSuccess(ProtocolNode node, String answerId) throws ProtocolException2 {
                        // Resolves the request's key to a Jid and pairs it with the id attribute
                        // of the answer's group child.
                        UploadStatus.getInstance().onCreated(JidResolver.getInstance().resolve(data.getString("key")), node.getChild("group").getRequiredAttribute("id"));
                    }
                };
            case 35:
                return new SetRecoveryTokenCallback(this, data.getByteArray("rc"), data.getString("rcJid"));
            case 132:
                return new ResponseCallback() {
                    /** &lt;business_profile&gt; with a &lt;profile jid id tag&gt; each: description, category, email, address, vertical and website children. */
                    @Override
                    public void onSuccess(ProtocolNode node, String answerId) throws ProtocolException2 {
                        // Calls onGetBizProfile once per profile child. Missing text children such
                        // as description come through as null, and websites is an empty list when
                        // there are none.
                        for (ProtocolNode fields : node.getChild("business_profile").getChildren("profile")) {
                            BizProfile profile = new BizProfile(fields.getAttribute("id"));
                            profile.tag = fields.getAttribute("tag");
                            profile.description = content(fields, "description");
                            profile.category = content(fields, "category");
                            profile.email = content(fields, "email");
                            profile.address = content(fields, "address");
                            profile.vertical = content(fields, "vertical");
                            profile.websites = new ArrayList<>();
                            for (ProtocolNode website : fields.getChildren("website")) {
                                profile.websites.add(website.getContent());
                            }
                            readerCallback.onGetBizProfile(fields.getRequiredAttribute("jid"), profile);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        readerCallback.onGetBizProfileError(code);
                    }
                };
            case 142:
                return new PaymentBalanceCallback(this, id);
            case 144:
                return new PaymentTransactionsCallback(this, id);
            case 145:
                // A decline is answered as a cancel is; the answer goes to the request's own callback.
                return new CancelRequestCallback(this, id, () -> {
                    PaymentNetwork.Callback callback = PaymentNetwork.instance.getCallback(id);
                    if (callback != null) {
                        callback.onResponse(new PaymentResponse());
                    }
                }, errorCode -> {
                    PaymentNetwork.Callback callback = PaymentNetwork.instance.getCallback(id);
                    if (callback != null) {
                        PaymentError error = new PaymentError();
                        error.code = errorCode;
                        callback.onError(error);
                    }
                });
            case 148:
                return new CashInOp14Callback(this, id);
            case 152:
                return new PaymentCountryCallback(this, id);
            case 201:
                return new ResponseCallback() {
                    @Override
                    public void onSuccess(ProtocolNode node, String answerId) throws ProtocolException2 {
                        // The parser is created lazily, once, and kept in AdParser.instance for
                        // later answers.
                        if (AdParser.instance == null) {
                            AdParser.instance = new AdParser(Clock.getInstance());
                        }
                        List<StatusAd> ads = new ArrayList<>();
                        for (ProtocolNode adNode : node.getChildren("ad")) {
                            // A malformed ad is reported with its tracking token and skipped; the
                            // rest are still delivered, even if the list ends up empty.
                            try {
                                ads.add(AdParser.instance.parse(adNode));
                            } catch (AdMalformationException e) {
                                readerCallback.onStatusAdMalformed(e.trackingToken, e.malformations);
                            }
                        }
                        readerCallback.onStatusAds(ads);
                    }

                    @Override
                    public void onError(int code) {
                        readerCallback.onStatusAdsError(code);
                    }
                };
            case 202:
                return new ResponseCallback() {
                    @Override
                    public void onSuccess(ProtocolNode node, String answerId) throws ProtocolException2 {
                        ProtocolNode policy = node.getChild("policy");
                        // An answer without a policy throws, and the exception passes from readIq
                        // out of readNext; otherwise all nine policy values are read from
                        // attributes.
                        if (policy == null) {
                            throw new ProtocolException2("no policy in the ads policy answer");
                        }
                        readerCallback.onStatusAdsPolicy(policy.getRequiredAttribute("name"), policy.getIntAttribute("minMedia"), policy.getIntAttribute("minStatuses"),
                                policy.getIntAttribute("timeGap"), policy.getIntAttribute("requestTimeGap"), policy.getIntAttribute("viewSlot"),
                                policy.getIntAttribute("minViewMedia"), policy.getIntAttribute("viewMediaGap"), policy.getIntAttribute("viewReelGap"));
                    }

                    @Override
                    public void onError(int code) {
                        readerCallback.onStatusAdsPolicyError(code);
                    }
                };
            case ContactCache.REQUEST_PHOTO: {
                // The jid is resolved when the handler is built, so both outcomes refer to the
                // contact that was requested.
                Jid jid = JidResolver.getInstance().resolve(data.getString("jid"));
                return new ResponseCallback() {
                    /** &lt;picture id type&gt; with the photo as payload. */
                    @Override
                    public void onSuccess(ProtocolNode node, String answerId) {
                        ProtocolNode picture = node.getChild("picture");
                        // The answer must carry a picture child; its id, payload and type are
                        // passed, with null in the third argument position.
                        readerCallback.onProfilePhotoReceived(jid, picture.getAttribute("id"), null, picture.data, picture.getAttribute("type"));
                    }

                    @Override
                    public void onError(int code) {
                        readerCallback.onProfilePhotoError(jid, code);
                    }
                };
            }
            case TwoFactorAuthManager.REQUEST_GET:
                return new TwoFactorSettingsCallback(this);
            case TwoFactorAuthManager.REQUEST_SET: {
                // pin and email are taken from the Bundle up front, so the success message and the
                // error report carry the values that were sent.
                String pin = TwoFactorAuthManager.textOf(data, "code");
                String email = TwoFactorAuthManager.textOf(data, "email");
                return new ResponseCallback() {
                    @Override
                    public void onSuccess(ProtocolNode node, String answerId) {
                        readerCallback.callback.onMessage(MessageBuilder.codeEmailMessage(pin, email));
                    }

                    @Override
                    public void onErrorWithText(int errorCode, String text) {
                        readerCallback.onSetTwoFactorAuthError(pin, email, errorCode, text);
                    }
                };
            }
            default:
                return null;
        }
    }

    /** The text of node's child tag, or null without one. */
    private static String content(ProtocolNode node, String tag) {
        ProtocolNode child = node.getChild(tag);
        return child == null ? null : child.getContent();
    }

    /** Reads and routes one stanza; false at the end of the stream. */
    public boolean readNext() throws IOException, ProtocolException2 {
        int length;
        try {
            // Returns false only when the stream ends at a frame boundary; a stream that ends
            // inside a frame makes readFully throw EOFException instead.
            length = in.readInt();
        } catch (EOFException e) {
            return false;
        }
        // Example: a length of 20,000,000 exceeds MAX_FRAME and throws, while 0 is accepted and
        // yields an empty frame for fromBytes.
        if (length < 0 || length > MAX_FRAME) {
            throw new ProtocolException2("bad frame length " + length);
        }
        byte[] frame = new byte[length];
        in.readFully(frame);
        // Exceptions thrown by handlers during dispatch are not caught here, so they leave
        // readNext.
        dispatch(ProtocolNode.fromBytes(frame));
        return true;
    }

    private void dispatch(ProtocolNode node) throws ProtocolException2 {
        String from = node.getAttribute("from");
        String id = node.getAttribute("id");
        String participant = node.getAttribute("participant");
        // The stanza's t is in seconds and is converted to milliseconds: t=90 gives 90000, and a
        // missing t gives 0.
        long time = node.getLongAttribute("t", 0L) * 1000L;
        switch (node.tag) {
            case "iq":
                readIq(node, id);
                return;
            case "message":
                readerCallback.onMessage(readMessage(node, from, id, participant, time));
                return;
            case "receipt": {
                // A receipt whose first child is a call offer, accept or reject is consumed there.
                // Any other receipt, including one with no child, is treated as a message receipt.
                if (readCallReceipt(node.getChild(0), from, id)) {
                    return;
                }
                // The ids array holds the stanza's own id first, then the id of each list item, so
                // two items give three ids.
                List<ProtocolNode> items = node.getChild("list") == null ? null : node.getChild("list").getChildren("item");
                String[] ids = new String[items == null ? 1 : items.size() + 1];
                ids[0] = id;
                for (int i = 1; i < ids.length; i++) {
                    ids[i] = items.get(i - 1).getRequiredAttribute("id");
                }
                String type = node.getAttribute("type");
                // A type of read maps to 13 and played maps to 8; anything else, including a
                // missing type, maps to 5.
                ReaderThread.StanzaDispatcher.statusUpdateFromTarget(readerCallback, new StanzaKey(from, id, participant, "receipt"), ids, "read".equals(type) ? 13 : "played".equals(type) ? 8 : 5, time);
                return;
            }
            case "ack": {
                String kind = node.getAttribute("class");
                // Call acks of a known type stop here. A call ack of any other type falls through
                // to onAck below, as every class except message does.
                if ("call".equals(kind) && readCallAck(node, from, id)) {
                    return;
                }
                if (!"message".equals(kind)) {
                    readerCallback.onAck(new StanzaKey(from, id, participant, kind));
                    return;
                }
                // The key is built with true in the second position, whereas readMessage uses
                // false for received messages.
                Message2.MessageKey key = new Message2.MessageKey(JidResolver.getInstance().resolve(from), true, id);
                String error = node.getAttribute("error");
                // When an error attribute is present, it is reported as an int failure code;
                // without one, the server's count defaults to 0.
                if (error != null) {
                    readerCallback.onMessageError(key, participant, node.getIntAttribute("error"), node.getAttribute("phash"));
                } else {
                    readerCallback.onMessageReceivedByServer(key, participant, node.getAttribute("phash"), node.getIntAttribute("count", 0), time);
                }
                return;
            }
            case "presence":
                if ("unavailable".equals(node.getAttribute("type"))) {
                    // last is in seconds, like t, and is converted to milliseconds; a missing last
                    // gives 0.
                    readerCallback.onPresenceUnavailable(from, node.getAttribute("name"), node.getLongAttribute("last", 0L) * 1000L);
                } else {
                    readerCallback.onPresenceAvailable(from, node.getAttribute("name"));
                }
                return;
            case "chatstate": {
                ProtocolNode composing = node.getChild("composing");
                // Any chatstate without a composing child, whatever else it holds, is reported as
                // paused.
                if (composing != null) {
                    readerCallback.onComposing(from, participant, composing.getAttribute("media"));
                } else {
                    readerCallback.onComposingPaused(from, participant);
                }
                return;
            }
            case "notification":
                readNotification(node, new StanzaKey(from, id, participant, "notification"), time);
                return;
            case "call":
                readCall(node, new StanzaKey(from, id, participant, "call"), time);
                return;
            case "ib": {
                ProtocolNode offline = node.getChild("offline");
                // An ib without an offline child is ignored, and the second argument is always 0
                // here.
                if (offline != null) {
                    readerCallback.onOfflineComplete(offline.getIntAttribute("count", 0), 0);
                }
                return;
            }
            case "stream:error":
                readerCallback.onStreamError(node);
                return;
            case "web":
                WebActionHandler.getInstance().handle(node);
                return;
            default:
                // Unknown tags are logged and dropped, and readNext still returns true.
                Log.w("xmpp/reader/unhandled-stanza " + node);
        }
    }

    private void readIq(ProtocolNode node, String id) throws ProtocolException2 {
        String type = node.getAttribute("type");
        // The handler is removed before the type is checked, so an answer of any type uses it up,
        // including one that is logged below as unhandled.
        ResponseCallback callback = id == null ? null : pending.remove(id);
        if ("result".equals(type)) {
            if (callback != null) {
                callback.onSuccess(node, id);
            } else {
                // A result with no registered handler, or with no id at all, goes to onIqResponse
                // instead.
                readerCallback.onIqResponse(id, node);
            }
        } else if ("error".equals(type) && callback != null) {
            // An error answer that has no handler only reaches the log.
            callback.onErrorResponse(node);
        } else {
            Log.w("xmpp/reader/unhandled-iq " + node);
        }
    }

    private static IncomingMessage readMessage(ProtocolNode node, String from, String id, String participant, long time) throws ProtocolException2 {
        IncomingMessage message = new IncomingMessage(new Message2.MessageKey(JidResolver.getInstance().resolve(from), false, id), time);
        // A missing participant becomes an empty string rather than null.
        message.remoteResource = participant == null ? "" : participant;
        // arrivalTime is the local clock at read time, kept separate from the stanza time passed
        // in.
        message.arrivalTime = System.currentTimeMillis();
        message.editVersion = node.getIntAttribute("edit", 0);
        String offline = node.getAttribute("offline");
        // offline stays null when the attribute is absent; only a present attribute is read as an
        // int.
        message.offline = offline == null ? null : node.getIntAttribute("offline");
        ProtocolNode registration = node.getChild("registration");
        message.registrationId = registration == null ? null : registration.data;
        message.paymentInfo = PaymentResponseParser.parseTransaction(node.getChild("transaction"));
        // The first enc becomes encryptedKey, and each later one overwrites extraEncryptedKey.
        // retryCount is the largest count seen, so counts 1 and 3 give 3. An enc of unknown type
        // throws from readEncNode.
        for (ProtocolNode enc : node.getChildren("enc")) {
            EncryptedKey key = readEncNode(enc);
            message.retryCount = Math.max(message.retryCount, enc.getIntAttribute("count", 0));
            if (message.encryptedKey == null) {
                message.encryptedKey = key;
            } else {
                message.extraEncryptedKey = key;
            }
        }
        return message;
    }

    private void readNotification(ProtocolNode node, StanzaKey key, long time) throws ProtocolException2 {
        String type = node.getAttribute("type");
        if ("status".equals(type)) {
            ProtocolNode set = node.getChild("set");
            if (set != null) {
                // A set child carries the new status text; a status notification without one is a
                // delete.
                readerCallback.onStatusUpdate(key, key.remoteJid, time, set.getContent());
            } else {
                readerCallback.onStatusDelete(key, key.remoteJid);
            }
        } else if ("server".equals(type)) {
            // New properties, the client's expiration time (t in seconds) or the end of the account's session.
            ProtocolNode props = node.getChild("props");
            ProtocolNode expiration = node.getChild("expiration");
            if (props != null) {
                // props, expiration and logout are checked independently, so one notification can
                // post a config message, a timestamp message and an auth notification together.
                readerCallback.callback.onMessage(readProps(props));
            }
            if (expiration != null) {
                // t is in seconds: t=3600 gives 3600000 ms, and a missing t gives 0.
                readerCallback.callback.onMessage(MessageBuilder.timestampMsMessage(expiration.getLongAttribute("t", 0L) * 1000L));
            }
            if (node.getChild("logout") != null) {
                readerCallback.onAuthNotification(key);
            }
        } else if ("gdpr".equals(type)) {
            // the account report is ready: <gdpr t expiration/>, downloadable until expiration
            ProtocolNode gdpr = node.getChild("gdpr");
            // The gdpr child must be present; both of its times arrive in seconds and are
            // converted.
            readerCallback.onGdpr(key, gdpr.getLongAttribute("t", 0L) * 1000L, gdpr.data, gdpr.getLongAttribute("expiration", 0L) * 1000L);
        } else if ("contacts".equals(type) && node.getChild(0) != null) {
            ProtocolNode change = node.getChild(0);
            // Only the first child is read: a remove tag reports a removal and any other tag an
            // update, both with the child's jid.
            if ("remove".equals(change.tag)) {
                readerCallback.onSyncNotifyRemove(key, change.getRequiredAttribute("jid"));
            } else {
                readerCallback.onSyncNotifyUpdate(key, change.getRequiredAttribute("jid"));
            }
        } else if ("location".equals(type)) {
            // A sharer's live location: its location key, a point in that key, the end of its share, or a
            // request for the own key and its denial.
            ProtocolNode child = node.getChild(0);
            // A missing child is logged, but a child whose tag matches none of the branches below
            // is dropped without a log.
            if (child == null) {
                Log.w("xmpp/reader/unhandled-notification " + node);
            } else if ("key".equals(child.tag)) {
                readerCallback.onLocationKey(key, readEncNode(child.getChild("enc")), child.getIntAttribute("count", 0));
            } else if ("retry".equals(child.tag)) {
                // A retry carries no key here, so null is passed together with its count.
                readerCallback.onLocationKeyRetry(key, null, child.getIntAttribute("count", 0));
            } else if ("deny".equals(child.tag)) {
                readerCallback.onLocationKeyDeny(key);
            } else if ("disabled".equals(child.tag)) {
                readerCallback.onLocationDisabled(key, child.getLongAttribute("seq", 0L));
            } else if ("enc".equals(child.tag)) {
                // A bare enc child is decoded with readEncNode and passed with the stanza time.
                readerCallback.onLocationUpdate(key.remoteJid, time, readEncNode(child));
            }
        } else if ("pay".equals(type) && node.getChild("transaction") != null) {
            // Only a pay notification that holds a transaction is handled; without one it falls to
            // the log below.
            readPaymentUpdate(node.getChild("transaction"), key);
        } else {
            Log.w("xmpp/reader/unhandled-notification " + node);
        }
    }

    /**
     * A payment's new status: the &lt;transaction&gt; node of the server's lists, with the key of its
     * chat message (key_remote_jid, key_from_me, key_id, as the receiver sees it) when it has one.
     */
    private void readPaymentUpdate(ProtocolNode node, StanzaKey key) {
        // If parseTransaction returns null, nothing is dispatched.
        com.NorviLin.data.payments.PaymentTransaction transaction = PaymentResponseParser.parseTransaction(node);
        if (transaction != null) {
            // The message fields come from the key_* attributes of the transaction node;
            // key_from_me is true only for exactly "1".
            transaction.transactionId = transaction.id;
            transaction.messageJid = node.getAttribute("key_remote_jid");
            transaction.messageFromMe = "1".equals(node.getAttribute("key_from_me"));
            transaction.messageId = node.getAttribute("key_id");
            readerCallback.onPaymentTransactionUpdate(key, transaction);
        }
    }

    private void readCall(ProtocolNode node, StanzaKey key, long time) throws ProtocolException2 {
        // Only the first child of the call stanza is examined; terminate and mute are handled
        // here, and every other tag goes to readCallAction.
        ProtocolNode action = node.getChild(0);
        String callId = action == null ? null : action.getAttribute("call-id");
        if (action != null && "terminate".equals(action.tag)) {
            // duration defaults to 0 when absent.
            readerCallback.onCallTerminate(key, key.remoteJid, callId, time, action.getAttribute("reason"), action.getLongAttribute("duration", 0L));
        } else if (action != null && "mute".equals(action.tag)) {
            readerCallback.onCallMute(key, callId, time, "true".equals(action.getAttribute("end")));
        } else if (action == null || !readCallAction(action, key, callId, time)) {
            Log.w("xmpp/reader/unhandled-call " + node);
        }
    }

    /**
     * The other children of a &lt;call&gt; (call-id, call-creator, t of the stanza): offer, preaccept,
     * accept (its &lt;audio enc rate&gt;, platform, version), reject, transport, relaylatency,
     * relayelection, enc_rekey, retry, interruption, flowcontrol, video, group_info and notify go
     * to their dispatcher method; false for any other.
     */
    private boolean readCallAction(ProtocolNode action, StanzaKey key, String callId, long time) throws ProtocolException2 {
        String creator = action.getAttribute("call-creator");
        // childOrEmpty removes the need for null checks: with no audio child, enc reads as null
        // and rate falls to its default of 0.
        ProtocolNode audio = childOrEmpty(action, "audio");
        ProtocolNode video = childOrEmpty(action, "video");
        ProtocolNode encopt = childOrEmpty(action, "encopt");
        ProtocolNode registration = childOrEmpty(action, "registration");
        switch (action.tag) {
            case "offer":
                // A relay offer (type 1) carries its call key in a <call> child.
                readerCallback.onCallOffer(CallOffer2.fromProtocolTreeNode(action, action.getChild("call") != null ? 1 : 0));
                return true;
            case "preaccept": {
                ProtocolNode capability = childOrEmpty(action, "capability");
                readerCallback.onCallOfferPreAccept(key, callId, time, audio.getAttribute("enc"), audio.getIntAttribute("rate", 0), video.getAttribute("enc"),
                        (byte) video.getIntAttribute("orientation", 0), video.getIntAttribute("screen_width", 0), video.getIntAttribute("screen_height", 0),
                        (byte) encopt.getIntAttribute("keygen", 1), capability.getIntAttribute("ver", -1), capability.data);
                return true;
            }
            case "accept":
                readerCallback.onCallOfferAccept(key, new CallAccept(callId, audio.getAttribute("enc"), audio.getIntAttribute("rate", 0)), time, action.getAttribute("platform"), action.getAttribute("version"));
                return true;
            case "reject":
                readerCallback.onCallOfferReject(key, creator, callId, time, action.getAttribute("reason"), registration.data, action.getIntAttribute("count", 0));
                return true;
            case "transport": {
                KeyParams params = parseKeyParams(action);
                // The net medium defaults to 3 when no net child is sent.
                readerCallback.onCallTransport(key, callId, time, params.endpoints, params.endpointPriorities, params.endpointPortPredicting, childOrEmpty(action, "net").getIntAttribute("medium", 3));
                return true;
            }
            case "relaylatency": {
                List<ProtocolNode> endpoints = action.getChildren("te");
                // data and latencies are index-aligned with the te children; transaction-id
                // defaults to -1 here but to 0 in enc_rekey and flowcontrol.
                byte[][] data = new byte[endpoints.size()][];
                int[] latencies = new int[data.length];
                for (int i = 0; i < data.length; i++) {
                    data[i] = endpoints.get(i).data;
                    latencies[i] = endpoints.get(i).getIntAttribute("latency", 0);
                }
                readerCallback.onCallRelayLatency(key, callId, time, data, latencies, action.getIntAttribute("transaction-id", -1));
                return true;
            }
            case "relayelection": {
                ProtocolNode endpoint = childOrEmpty(action, "te");
                readerCallback.onCallRelayElection(key, callId, time, endpoint.data, endpoint.getIntAttribute("latency", 0));
                return true;
            }
            case "enc_rekey": {
                ProtocolNode enc = action.getChild("enc");
                // Without an enc child, the key bytes are null and the count is 0.
                readerCallback.onCallRekey(key, creator, callId, enc == null ? null : EncryptedKey.toBytes(readEncNode(enc)), (byte) encopt.getIntAttribute("keygen", 1),
                        action.getIntAttribute("transaction-id", 0), registration.data, (byte) (enc == null ? 0 : enc.getIntAttribute("count", 0)));
                return true;
            }
            case "retry":
                readerCallback.onCallRekeyRetry(key, callId, registration.data, (byte) action.getIntAttribute("count", 0));
                return true;
            case "interruption":
                readerCallback.onCallInterruption(key, callId, time, "true".equals(action.getAttribute("end")), action.getIntAttribute("state", 0));
                return true;
            case "flowcontrol":
                readerCallback.onCallFlowControl(key, callId, action.getIntAttribute("transaction-id", 0), action.getIntAttribute("bitrate", 0), action.getIntAttribute("width", 0), action.getIntAttribute("fps", 0));
                return true;
            case "video":
                readerCallback.onCallVideoChanged(key, callId, time, (byte) action.getIntAttribute("state", 0), (byte) action.getIntAttribute("orientation", 0),
                        action.getIntAttribute("screen_width", 0), action.getIntAttribute("screen_height", 0), action.getAttribute("enc"), (byte) action.getIntAttribute("dec", 0),
                        action.getAttribute("voip_settings_type"), VoipOptions.fromProtocolTreeNode(action, false), parseVoipSettings(action, false), !isVoipSettingsDeflated(action));
                return true;
            case "group_info":
                // Relay data is read with all three flags false, the same as for an offer ack.
                readerCallback.onCallGroupInfo(key, creator, callId, RelayData.fromProtocolTreeNode(action, false, false, false), CallGroupInfo.fromProtocolTreeNode(action));
                return true;
            case "notify":
                readerCallback.onCallNotifyMessage(key, callId, action.getIntAttribute("battery", 0));
                return true;
            default:
                return false;
        }
    }

    /**
     * The server's &lt;ack class="call" type id [call-id] [error]&gt; of a call stanza sent, to the
     * dispatcher's ack method for its type (an offer's with the relays the ack holds); false for
     * any other type.
     */
    private boolean readCallAck(ProtocolNode ack, String from, String id) throws ProtocolException2 {
        String callId = ack.getAttribute("call-id");
        // A missing type reads as the empty string, which no case matches, so the method returns
        // false.
        switch (ack.getAttribute("type", "")) {
            case "offer":
                // An offer ack with an error attribute is reported as corrupt; otherwise the
                // relays it holds are parsed into the CallOfferAck.
                if (ack.getAttribute("error") != null) {
                    readerCallback.onCallOfferAckCorrupt(from, id, callId);
                } else {
                    readerCallback.onCallOfferAck(new CallOfferAck(id, callId, RelayData.fromProtocolTreeNode(ack, false, false, false)));
                }
                return true;
            case "preaccept":
                readerCallback.onCallOfferPreacceptAck(from, id);
                return true;
            case "accept":
                readerCallback.onCallOfferAcceptAck(from, id);
                return true;
            case "reject":
                readerCallback.onCallOfferRejectAck(from, id);
                return true;
            case "terminate":
                readerCallback.onCallTerminateAck(from, id);
                return true;
            case "transport":
                readerCallback.onCallTransportAck(from, id);
                return true;
            case "relaylatency":
                readerCallback.onCallRelayLatencyAck(from, id);
                return true;
            case "relayelection":
                readerCallback.onCallRelayElectionAck(from, id);
                return true;
            case "enc_rekey":
                readerCallback.onCallRekeyAck(from, id);
                return true;
            case "mute":
                readerCallback.onCallMuteAck(from, id);
                return true;
            case "interruption":
                readerCallback.onCallInterruptionAck(from, id);
                return true;
            case "flowcontrol":
                readerCallback.onCallFlowControlAck(from, id);
                return true;
            case "video":
                readerCallback.onCallVideoChangedAck(from, id, callId, ack.getAttribute("voip_settings_type"), VoipOptions.fromProtocolTreeNode(ack, false), parseVoipSettings(ack, false), !isVoipSettingsDeflated(ack));
                return true;
            case "peer_state":
                readerCallback.onCallPeerStateAck(from, id);
                return true;
            default:
                return false;
        }
    }

    /** The peer's &lt;receipt&gt; of a call's offer (with a callee_bad_asn flag), accept or reject; false for any other receipt. */
    private boolean readCallReceipt(ProtocolNode call, String from, String id) {
        // A missing child is mapped to the empty tag because switching on a null String throws
        // NullPointerException; "" then falls to default and returns false.
        String tag = call == null ? "" : call.tag;
        String callId = call == null ? null : call.getAttribute("call-id");
        switch (tag) {
            case "offer":
                // call is non-null here, because only a real child can carry the tag offer.
                readerCallback.onCallOfferReceipt(from, id, callId, call.getChild("callee_bad_asn") != null);
                return true;
            case "accept":
                readerCallback.onCallOfferAcceptReceipt(from, id, callId);
                return true;
            case "reject":
                readerCallback.onCallOfferRejectReceipt(from, id, callId);
                return true;
            default:
                return false;
        }
    }

    /** node's child tag, or an empty node when there is none (no attributes, no data). */
    private static ProtocolNode childOrEmpty(ProtocolNode node, String tag) {
        ProtocolNode child = node.getChild(tag);
        // A new empty node is made on each call, and nothing is added to node.
        return child != null ? child : new ProtocolNode(tag, null);
    }

    /**
     * &lt;props version protocol [hash] [key] refresh&gt; holding &lt;prop name value/&gt;s: the server's
     * properties as the code-174 message AppConfig takes (refresh in seconds).
     */
    public static android.os.Message readProps(ProtocolNode props) throws ProtocolException2 {
        // A repeated prop name keeps the last value, and a prop without a value maps to null.
        Map<String, String> values = new HashMap<>();
        for (ProtocolNode prop : props.getChildren("prop")) {
            values.put(prop.getRequiredAttribute("name"), prop.getAttribute("value"));
        }
        // Defaults are version 0 and protocol 1; refresh arrives in seconds and becomes
        // milliseconds, so 86400 gives 86400000.
        return MessageBuilder.configMessage(props.getIntAttribute("version", 0), props.getIntAttribute("protocol", 1), props.getAttribute("hash"),
                props.getAttribute("key"), props.getLongAttribute("refresh", 0L) * 1000L, values);
    }

    /** An &lt;enc v type&gt; node back into its ciphertext; an unknown type throws. */
    static EncryptedKey readEncNode(ProtocolNode enc) throws ProtocolException2 {
        String type = enc.getRequiredAttribute("type");
        // A linear search by name gives the type index, so skmsg gives 2; v defaults to 2.
        for (int i = 0; i < ENC_TYPES.length; i++) {
            if (ENC_TYPES[i].equals(type)) {
                return new EncryptedKey(i, enc.getIntAttribute("v", 2), enc.data);
            }
        }
        throw new ProtocolException2("unknown enc type " + type);
    }

    /** A ciphertext as &lt;enc v type [count] [mediatype] [decrypt-fail]&gt;, count only when above 0. */
    public static ProtocolNode buildEncNode(EncryptedKey key, int count, String mediaType, String decryptFail) {
        ArrayList<Attribute> attributes = new ArrayList<>();
        attributes.add(new Attribute("v", String.valueOf(key.version)));
        // key.type must be between 0 and 2 to index ENC_TYPES.
        attributes.add(new Attribute("type", ENC_TYPES[key.type]));
        // A count of 0 or less is left out, as are a null mediaType and a null decryptFail; the
        // attributes keep the order v, type, count, mediatype, decrypt-fail.
        if (count > 0) {
            attributes.add(new Attribute("count", String.valueOf(count)));
        }
        if (mediaType != null) {
            attributes.add(new Attribute("mediatype", mediaType));
        }
        if (decryptFail != null) {
            attributes.add(new Attribute("decrypt-fail", decryptFail));
        }
        return new ProtocolNode("enc", attributes.toArray(new Attribute[0]), key.data);
    }

    /** The raw call key of a relay offer as &lt;call&gt; holding a CallProtoMessage. */
    public static ProtocolNode buildCallKeyNode(byte[] callKey) {
        CallProtoMessage.CallKey.Builder key = new CallProtoMessage.CallKey.Builder().setCallKey(e.a(callKey));
        // The bytes go into a CallKey, which becomes field 1 of a CallProtoMessage serialized as
        // the payload of a call node with no attributes.
        return new ProtocolNode("call", null, new CallProtoMessage.Builder().setCall(key).d().toByteArray());
    }

    /** The &lt;voip_settings&gt; payload; a required but missing one throws, else null. */
    public static byte[] parseVoipSettings(ProtocolNode node, boolean required) throws ProtocolException2 {
        ProtocolNode settings = node.getChild("voip_settings");
        // A missing child gives null when not required and throws when required.
        if (settings == null && required) {
            throw new ProtocolException2("no voip_settings in " + node.tag);
        }
        return settings == null ? null : settings.data;
    }

    public static boolean isVoipSettingsDeflated(ProtocolNode node) {
        ProtocolNode settings = node.getChild("voip_settings");
        // Only the exact text "true" counts; an absent settings child or attribute gives false.
        return settings != null && "true".equals(settings.getAttribute("deflated"));
    }

    /** The &lt;te&gt; endpoints of an offer with their priority and port-predicting flag. */
    public static KeyParams parseKeyParams(ProtocolNode node) throws ProtocolException2 {
        // Builds three index-aligned arrays with one slot per te child, in document order; no te
        // children give empty arrays.
        List<ProtocolNode> endpoints = node.getChildren("te");
        byte[][] data = new byte[endpoints.size()][];
        int[] priorities = new int[data.length];
        boolean[] portPredicting = new boolean[data.length];
        for (int i = 0; i < data.length; i++) {
            ProtocolNode endpoint = endpoints.get(i);
            data[i] = endpoint.data;
            priorities[i] = endpoint.getIntAttribute("priority", 0);
            // Only portpredicting="1" counts as true, and priority defaults to 0.
            portPredicting[i] = "1".equals(endpoint.getAttribute("portpredicting"));
        }
        return new KeyParams(data, priorities, portPredicting);
    }
}
