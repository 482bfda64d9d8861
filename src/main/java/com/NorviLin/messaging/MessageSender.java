/*
 * Takes an own message from the store, schedules its delivery through ConnectionSession and tells
 * the handler and then the observer listeners at once, so they may run before the stanza is
 * queued. Delivery runs on the session's send thread: it picks recipients by chat kind, builds
 * missing libsignal sessions with one key iq, then encrypts and queues one message stanza.
 * Receipts and the paused chat state are queued directly on the session channel. Nothing here
 * writes to the socket; every send only queues a node for the MessageChannel writer.
 */
package com.NorviLin.messaging;

import com.NorviLin.AppConfig2;
import com.NorviLin.EncryptionTask;
import com.NorviLin.GroupParticipantsStore;
import com.NorviLin.StatusPrivacyStore;
import com.NorviLin.core.AppComponent;
import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.localizedtext.ActionMessage;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.CallCrypto;
import com.NorviLin.protocol.EncryptedKey;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.MessageStatus;
import com.NorviLin.protocol.PaymentResponseParser;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.NorviLin.protocol.media.EncryptedSender;
import com.lanvedor.util.Log;
import com.lanvedor.util.ObserverList;

import org.whispersystems.curve25519.a.y;
import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.NoSessionException;
import org.whispersystems.libsignal.SessionBuilder;
import org.whispersystems.libsignal.UntrustedIdentityException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.groups.GroupCipher;
import org.whispersystems.libsignal.groups.GroupSessionBuilder;
import org.whispersystems.libsignal.groups.SenderKeyName;
import org.whispersystems.libsignal.state.PreKeyBundle;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Hands the outgoing messages the store adds to the connection and tells its listeners: handler
 * first, then observer.
 */
public final class MessageSender {
    public static final MessageSender INSTANCE = new MessageSender();
    /**
     * Shared by all threads; SecureRandom is safe for concurrent use.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Two separate lists, so every handler listener is told before any observer listener. Both get
     * each message that send accepts.
     */
    public final Listeners handler = new Listeners();
    public final Listeners observer = new Listeners();

    private MessageSender() {
    }

    public static MessageSender getInstance() {
        return INSTANCE;
    }

    /** A message the store adds at position: an own one not yet on the server (status below 4) is sent. */
    public void send(Message2 message, int position) {
        // Statuses compare as numbers: an own message with status 0 goes on, while status 4 or
        // more, or any received message, returns without scheduling or telling listeners.
        if (!message.key.fromMe || message.status >= 4) {
            return;
        }
        Log.i("xmpp/sender/send " + message.key + " position=" + position);
        // Delay 0 and not a retry; encryption happens later on the SendScheduler thread.
        ConnectionSession.getInstance().schedule(message, false, 0L);
        handler.dispatch(message);
        observer.dispatch(message);
    }

    public void send(Message2 message) {
        // position only appears in send's log line, so 0 changes nothing else.
        send(message, 0);
    }

    /** send, as the store's worker calls it. */
    public void sendMessage(Message2 message, int position) {
        send(message, position);
    }

    /** A received message the user has read (13) or played (8): its sender gets that receipt. */
    public void updateMessageStatus(Message2 message, int status) {
        // Only these two statuses of received messages send anything: 13 gives a read receipt, 8 a
        // played one, any other value none.
        if (!message.key.fromMe && (status == 13 || status == 8)) {
            sendReceipt(message, status == 13 ? "read" : "played");
        }
    }

    /**
     * Deleted messages: each received one not yet read, in a chat whose deletion got a mod tag,
     * goes back to its sender as read. A null modTags (a silent delete) sends none.
     */
    public void sendReceipts(Collection<Message2> messages, Map<Jid, Integer> modTags) {
        if (modTags == null) {
            return;
        }
        for (Message2 message : messages) {
            // Only messages whose status MessageStatus.compare orders before 13 get a receipt, and
            // only in chats that appear in modTags.
            if (!message.key.fromMe && modTags.containsKey(message.key.remoteJid) && MessageStatus.compare(message.status, 13) < 0) {
                sendReceipt(message, "read");
            }
        }
    }

    /** A message from jid has come in full: the composing notice shown to jid ends (&lt;chatstate to&gt;&lt;paused/&gt;). */
    public void clearStatus(Jid jid) {
        // paused has no attributes or children; when offline the node waits in the queue for the
        // next connection.
        ConnectionSession.getInstance().channel.sendNode(new ProtocolNode("chatstate", new Attribute[]{new Attribute("to", jid.raw)},
                new ProtocolNode[]{new ProtocolNode("paused", null)}));
    }

    /** &lt;receipt id to [participant] type&gt;. */
    private static void sendReceipt(Message2 message, String type) {
        List<Attribute> attributes = new ArrayList<>();
        attributes.add(new Attribute("id", message.key.id));
        attributes.add(new Attribute("to", message.key.remoteJid.raw));
        // Left out when remoteResource is null or empty.
        if (message.remoteResource != null && !message.remoteResource.isEmpty()) {
            attributes.add(new Attribute("participant", message.remoteResource));
        }
        attributes.add(new Attribute("type", type));
        ConnectionSession.getInstance().channel.sendNode(new ProtocolNode("receipt", attributes.toArray(new Attribute[0])));
    }

    /**
     * Sends an own message: in a chat with one user it goes encrypted in that user's session; to a
     * group or broadcast list it goes once in the own sender key of the chat, whose distribution
     * each member gets in its own session. A missing session is first built from the user's key
     * bundle, fetched from the server. Offline it stays pending in the store; the next login sends
     * it (PendingMessageQueue).
     */
    void deliver(final Message2 message, final boolean retry) {
        // Checked when the task runs, not when it was scheduled. A message that finds the
        // connection gone returns here, and nothing here schedules it again.
        if (!ConnectionSession.getInstance().state.isConnected()) {
            Log.i("xmpp/sender/offline; pending " + message.key);
            return;
        }
        final List<String> users = new ArrayList<>();
        if (JidUtils.isStatus(message.key.remoteJid)) {
            // A status (and its revoke) goes to the contacts that the status privacy names.
            users.addAll(StatusPrivacyStore.getInstance().getRecipients());
        } else if (JidUtils.isGroup(message.key.remoteJid) || JidUtils.isBroadcast(message.key.remoteJid)) {
            // The own jid is left out, so the sender key distribution is not encrypted to oneself.
            Jid me = AppConfig2.getInstance().getMeJid();
            for (Jid member : GroupParticipantsStore.getInstance().getParticipants(message.key.remoteJid).getJids()) {
                if (!member.equals(me)) {
                    users.add(member.raw);
                }
            }
        } else {
            // A one-to-one chat has just the peer as its recipient.
            users.add(message.key.remoteJid.raw);
        }
        // sendStanza runs either at once on this thread or later, from the key iq's answer
        // handler.
        withSessions(users, () -> sendStanza(message, retry, users));
    }

    /** Builds a session with each of users that has none from its key bundle, then runs then; a user without keys gets none. */
    private static void withSessions(List<String> users, final Runnable then) {
        final AxolotlStore store = AxolotlStore.getInstance();
        List<ProtocolNode> missing = new ArrayList<>();
        for (String jid : users) {
            // Only users with no session at all are asked for; an existing session is used as it
            // is.
            if (!store.containsSession(AxolotlStore.createAddress(jid))) {
                missing.add(new ProtocolNode("user", new Attribute[]{new Attribute("jid", jid)}));
            }
        }
        // No iq is sent when everyone already has a session, which includes an empty users list.
        if (missing.isEmpty()) {
            then.run();
            return;
        }
        MessageChannel channel = ConnectionSession.getInstance().channel;
        try {
            // One iq asks for every missing user: a get in xmlns encrypt holding a key node with
            // one user child per jid.
            channel.sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", "get"), new Attribute("xmlns", "encrypt")},
                    new ProtocolNode[]{new ProtocolNode("key", null, missing.toArray(new ProtocolNode[0]))}), new ResponseCallback() {
                @Override
                public void onSuccess(ProtocolNode node, String id) throws ProtocolException2 {
                    for (ProtocolNode bundle : node.getChild("list").getChildren("user")) {
                        String jid = bundle.getRequiredAttribute("jid");
                        // A user answered with an error child is skipped, so that user still has
                        // no session.
                        if (bundle.getChild("error") != null) {
                            Log.w("xmpp/sender/no-keys " + jid + " " + bundle.getChild("error").getAttribute("code"));
                            continue;
                        }
                        ProtocolNode key = bundle.getChild("key");
                        ProtocolNode skey = bundle.getChild("skey");
                        try {
                            // Locked on the store, so session building does not overlap with other
                            // code that locks it.
                            synchronized (store) {
                                // The one-time prekey is optional: without a key child, its id is
                                // -1 and its point null. The signed prekey from skey, its
                                // signature and the identity key are always read.
                                new SessionBuilder(store, store, store.signedPreKeyStore, store, AxolotlStore.createAddress(jid)).process(new PreKeyBundle(
                                        y.b(bundle.getChild("registration").data), 0, key == null ? -1 : key.getIntAttribute("id", -1), key == null ? null : Curve.decodePoint(key.data, 0),
                                        skey.getIntAttribute("id", 0), Curve.decodePoint(skey.getChild("value").data, 0), skey.getChild("signature").data,
                                        new IdentityKey(bundle.getChild("identity").data, 0)));
                            }
                        } catch (InvalidKeyException | UntrustedIdentityException e) {
                            // A bad bundle costs only that user's session; the loop goes on with
                            // the others.
                            Log.w("xmpp/sender/bad-keys " + jid, e);
                        }
                    }
                    // then runs once, after the whole list, even when some bundles failed.
                    then.run();
                }
            });
        } catch (MessageChannel.DuplicateIdException e) {
            // No iq goes out, and then is not run.
            Log.w("xmpp/sender/duplicate-id " + e.getMessage());
        }
    }

    private static void sendStanza(Message2 message, boolean retry, List<String> members) {
        ProtocolNode stanza = toStanza(message, retry, members);
        // A null stanza, from a failed encryption, queues nothing.
        if (stanza != null) {
            ConnectionSession.getInstance().channel.sendNode(stanza);
        }
    }

    /** The CallProto, padded with 1 to 15 bytes of its own count. */
    private static byte[] pad(ActionMessage.CallProto.Builder content) {
        byte[] plaintext = content.d().toByteArray();
        // Between 1 and 15 bytes, never 0, so the last byte always gives the pad length. A 10-byte
        // proto with padding 3 becomes 13 bytes ending in 03 03 03.
        int padding = 1 + RANDOM.nextInt(15);
        byte[] padded = Arrays.copyOf(plaintext, plaintext.length + padding);
        Arrays.fill(padded, plaintext.length, padded.length, (byte) padding);
        return padded;
    }

    /**
     * &lt;message id to t type [retry] [edit]&gt; holding the CallProto, padded: in a chat with one
     * user in an &lt;enc&gt; of its session (null when it cannot be encrypted); in a group or
     * broadcast list in an skmsg &lt;enc&gt; of the own sender key, after &lt;participants&gt; with a
     * &lt;to jid&gt; for each member holding the key's distribution in that member's session. The
     * sender key's group id is the chat's user part as the members see it: the group's, "status",
     * or for a broadcast list (which members get as a chat with the sender) the own. A revoke
     * (edit 7) goes under the id of the message it revokes, with an empty text. A payment's
     * transaction follows as a &lt;transaction&gt; child.
     */
    private static ProtocolNode toStanza(Message2 message, boolean retry, List<String> members) {
        List<Attribute> attributes = new ArrayList<>();
        attributes.add(new Attribute("id", message.key.id));
        attributes.add(new Attribute("to", message.key.remoteJid.raw));
        attributes.add(new Attribute("type", message.isTextMessage() ? "text" : "media"));
        // timestamp is in milliseconds and t in seconds, so 5000 becomes 5 and 5999 also becomes
        // 5.
        attributes.add(new Attribute("t", String.valueOf(message.timestamp / 1000L)));
        if (retry) {
            attributes.add(new Attribute("retry", "1"));
        }
        // 0 adds no edit attribute.
        if (message.editVersion != 0) {
            attributes.add(new Attribute("edit", String.valueOf(message.editVersion)));
        }
        ActionMessage.CallProto.SendContext content = new ActionMessage.CallProto.SendContext();
        if (message instanceof EncryptedSender) {
            // The message is loaded completely before its content is written into content.
            com.NorviLin.protocol.MessageLoader.getInstance().ensureCompletelyLoaded(message);
            ((EncryptedSender) message).send(AppComponent.instance.context, AppConfig2.getInstance(), content, false, false);
        } else {
            // A revoke carries an empty text, so its content never repeats what it revokes.
            content.getBuilder().setText(message.editVersion == 7 ? "" : message.getText());
        }
        AxolotlStore store = AxolotlStore.getInstance();
        Jid chat = message.key.remoteJid;
        ProtocolNode[] body;
        // Status chats take the group path here, matching deliver, which sends them to the status
        // privacy recipients.
        if (JidUtils.isGroup(chat) || JidUtils.isBroadcast(chat) || JidUtils.isStatus(chat)) {
            Jid me = AppConfig2.getInstance().getMeJid();
            String groupId = JidUtils.isBroadcast(chat) ? me.user : chat.user;
            SenderKeyName name = new SenderKeyName(groupId, AxolotlStore.createAddress(me.raw));
            byte[] ciphertext;
            byte[] distribution;
            try {
                // Distribution and encryption happen under one lock, so no other thread changes
                // the sender key between the two steps.
                synchronized (org.whispersystems.a.c.c.a) {
                    // In libsignal, create makes a sender key when none exists and otherwise
                    // returns the distribution of the existing one.
                    distribution = new GroupSessionBuilder(store.senderKeyStore).create(name).serialize();
                    ciphertext = new GroupCipher(store.senderKeyStore, name).encrypt(pad(content.getBuilder()));
                }
            } catch (NoSessionException e) {
                Log.w("xmpp/sender/no-sender-key " + name, e);
                // Without a sender key the whole message is dropped, and null means nothing is
                // queued.
                return null;
            }
            // The distribution travels as its own padded CallProto, encrypted separately for each
            // member in that member's pairwise session.
            byte[] keyMessage = pad(new ActionMessage.CallProto.SendContext().getBuilder().setSenderKeyDistribution(
                    new ActionMessage.CallProto.SenderKeyDistribution.Builder().setGroupId(groupId).setDistributionMessage(com.google.c.e.a(distribution))));
            List<ProtocolNode> recipients = new ArrayList<>();
            for (String member : members) {
                ProtocolNode enc = EncryptionTask.encrypt(store, member, keyMessage);
                // A member whose encryption returns null still gets a to element, but an empty
                // one.
                recipients.add(new ProtocolNode("to", new Attribute[]{new Attribute("jid", member)}, enc == null ? null : new ProtocolNode[]{enc}));
            }
            // The group ciphertext is built once for all members; the participants node comes
            // first, followed by the enc node.
            body = new ProtocolNode[]{new ProtocolNode("participants", null, recipients.toArray(new ProtocolNode[0])),
                    CallCrypto.buildEncNode(new EncryptedKey(2, 2, ciphertext), 0, null, null)};
        } else {
            ProtocolNode enc = EncryptionTask.encrypt(store, chat.raw, pad(content.getBuilder()));
            if (enc == null) {
                // Unlike the group path, a failed one-to-one encryption drops the whole stanza.
                return null;
            }
            body = new ProtocolNode[]{enc};
        }
        if (message.paymentTransaction != null) {
            // Grows the array by one, so the transaction is always the last child.
            body = Arrays.copyOf(body, body.length + 1);
            body[body.length - 1] = PaymentResponseParser.toNode(message.paymentTransaction);
        }
        return new ProtocolNode("message", attributes.toArray(new Attribute[0]), body);
    }

    public interface Listener {
        void onMessageSent(Message2 message);
    }

    public static final class Listeners extends ObserverList<Listener> {
        public void dispatch(Message2 message) {
            // Runs on the thread that called send.
            for (Listener listener : observers) {
                listener.onMessageSent(message);
            }
        }
    }
}
