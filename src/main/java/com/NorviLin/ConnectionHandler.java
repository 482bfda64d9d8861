/*
 * Receives server events on its own HandlerThread and routes them by event code. Each incoming
 * Message carries its code in arg1. handleMessage looks up the handler registered for that code;
 * if there is none, or it declines, MessageBuilder.dispatchMessage calls one of the on... methods
 * below. Those methods update the shared presence, composing and blocklist state, forward to the
 * photo, two-step verification, GDPR and business-profile components, and acknowledge stanzas
 * through the session. getInstance builds the thread, the handler and its registrations once.
 */
package com.NorviLin;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.util.SparseArray;

import com.NorviLin.ads.StatusAdManager;
import com.NorviLin.biz.catalog.CatalogStore;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.data.BizProfile;
import com.NorviLin.data.MessageStore;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ContactBlocker;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.messaging.CallMessageHandler;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.media.ChangeNumberMessage;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MediaDownload;
import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.MessageHandler;
import com.NorviLin.messaging.MessageStatusHandler;
import com.NorviLin.payments.PaymentsMessageHandler;
import com.NorviLin.protocol.AppMessagingXmppHandler;
import com.NorviLin.protocol.CertLevel;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.StanzaKey;
import com.NorviLin.twofactor.TwoFactorAuthManager;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.ObserverList;
import com.lanvedor.util.ValueListener;
import com.lanvedor.voipcalling.Voip;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles the reader's events on the connection thread. The reader's callback sends each Message
 * built by MessageBuilder here; a registered MessageHandler that lists the event code takes it
 * first, the rest goes through MessageBuilder.dispatchMessage to the methods below.
 */
public final class ConnectionHandler extends Handler {
    /**
     * Volatile so the unlocked check in getInstance sees only a fully registered handler.
     */
    private static volatile ConnectionHandler instance;

    public final MessageWorker mainHandler;
    public final AppInfo backgroundExecutor;
    public final ConnectionSession stanzaAckSender;
    public final MessageAcker stanzaAcker;
    public final MessageStore messageStore;
    /**
     * Written by the presence and composing callbacks below and read through its maps.
     */
    public final ChatStates contactStore = new ChatStates();
    public final ChatObservers chatObservers = new ChatObservers();
    public final Blocklist jidSetHandler = new Blocklist();
    public final ContactChangeNotifier refreshTrigger;
    public final CatalogStore catalogStore;
    /**
     * A concurrent map, so other threads can read it while the connection thread writes to it.
     */
    public final Map<String, BizProfile> bizProfileCache = new ConcurrentHashMap<>();
    public final AxolotlStore keyStoreHelper;
    public final AbTestConfig userSettings;
    /** Registered handlers by event code; guarded by itself. */
    private final SparseArray<MessageHandler> handlers = new SparseArray<>();

    private ConnectionHandler(Looper looper, MessageWorker mainHandler, AppInfo backgroundExecutor,
                              ConnectionSession stanzaAckSender, MessageAcker stanzaAcker, MessageStore messageStore,
                              ContactChangeNotifier refreshTrigger, CatalogStore catalogStore,
                              AxolotlStore keyStoreHelper, AbTestConfig userSettings) {
        super(looper);
        this.mainHandler = mainHandler;
        this.backgroundExecutor = backgroundExecutor;
        this.stanzaAckSender = stanzaAckSender;
        this.stanzaAcker = stanzaAcker;
        this.messageStore = messageStore;
        this.refreshTrigger = refreshTrigger;
        this.catalogStore = catalogStore;
        this.keyStoreHelper = keyStoreHelper;
        this.userSettings = userSettings;
    }

    /**
     * Starts the connection thread on first use and registers the app's handlers.
     */
    public static ConnectionHandler getInstance() {
        if (instance == null) {
            synchronized (ConnectionHandler.class) {
                if (instance == null) {
                    // The thread is started before getLooper because its looper only exists once
                    // the thread runs.
                    HandlerThread thread = new HandlerThread("ConnectionHandler");
                    thread.start();
                    ConnectionHandler handler = new ConnectionHandler(thread.getLooper(), MessageWorker.getInstance(),
                            AppInfo.getInstance(), ConnectionSession.getInstance(), MessageAcker.getInstance(),
                            MessageStore.getInstance(), ContactChangeNotifier.instance, CatalogStore.getInstance(),
                            AxolotlStore.getInstance(), AbTestConfig.getInstance());
                    // Order matters: a code listed by two handlers goes to the one registered
                    // later, so CallMessageHandler wins any overlap.
                    handler.register(AppMessagingXmppHandler.getInstance());
                    handler.register(IncomingMessageDispatcher.getInstance());
                    handler.register(MessageStatusHandler.getInstance());
                    handler.register(StatusAdManager.getInstance());
                    handler.register(new CallMessageHandler(Voip.getInstance()));
                    // Published only after every handler is registered, so no caller sees an
                    // instance with missing registrations.
                    instance = handler;
                }
            }
        }
        return instance;
    }

    /**
     * Gives handler the codes it lists; a code later listed by another handler moves to that one.
     */
    public void register(MessageHandler handler) {
        // The lock guards the SparseArray, which is not thread-safe, against the lookup in
        // handleMessage.
        synchronized (handlers) {
            for (int type : handler.getHandledMessageTypes()) {
                handlers.put(type, handler);
            }
        }
    }

    @Override
    public void handleMessage(Message message) {
        // The event code travels in arg1, not in what, so routing uses arg1 alone.
        int type = message.arg1;
        MessageHandler handler;
        // Only the lookup is locked. The handler itself runs outside the lock, so a slow handler
        // does not block registration.
        synchronized (handlers) {
            handler = handlers.get(type);
        }
        // A handler that returns false leaves the message to the default dispatch. This lets it
        // take some messages of a code and pass others on.
        if (handler == null || !handler.handleMessage(type, message)) {
            MessageBuilder.dispatchMessage(message, this, PaymentsMessageHandler.getInstance());
        }
    }

    /** Presence "available": the contact is online now. */
    public void onPushName(Jid jid, String extra) {
        Log.i("connection-handler/available " + jid);
        // 0 marks online. onLastSeen stores a real time and onPushNameUpdate removes the entry, so
        // readers see three states: online, last seen at a time, or unknown.
        contactStore.lastSeen.put(jid, 0L);
        chatObservers.notifyChatChanged(jid);
    }

    /** Presence "unavailable" with the contact's last-seen time. */
    public void onLastSeen(Jid jid, String extra, long lastSeen) {
        Log.i("connection-handler/unavailable " + jid + " " + lastSeen);
        contactStore.lastSeen.put(jid, lastSeen);
        chatObservers.notifyChatChanged(jid);
    }

    /** Presence "unsubscribe": the contact's presence is no longer known. */
    public void onPushNameUpdate(Jid jid, String extra) {
        Log.i("connection-handler/unsubscribe " + jid);
        contactStore.lastSeen.remove(jid);
        chatObservers.notifyChatChanged(jid);
    }

    /** Someone started composing in chat jid; author is null in a one-to-one chat, media 1 is audio. */
    public void onMediaAuthor(Jid jid, Jid author, int media) {
        // In a one-to-one chat the chat jid is also the composer, so a null author falls back to
        // it. Each new composing event replaces the chat's previous pair.
        contactStore.composing.put(jid, Pair.create(author == null ? jid : author, media));
        chatObservers.notifyChatChanged(jid);
    }

    public void onChatState(Jid jid, int code) {
        Log.w("connection-handler/profile-photo-error " + jid + " code=" + code);
        // The request has ended, so ContactCache stops treating the jid as being fetched and can
        // ask again.
        ContactCache.getInstance().onPhotoError(jid, code);
    }

    public void onMediaData(MediaDownload photo) {
        Log.i("connection-handler/profile-photo " + photo);
        // ContactCache writes the bytes to the photo or thumbnail file and tells screens to
        // reload.
        ContactCache.getInstance().onPhotoReceived(photo);
    }

    public void onMapReceived(Map dirty) {
        // Only logged; the map changes no state.
        Log.i("connection-handler/dirty " + dirty);
    }

    public void onTimeRange(StanzaKey stanzaKey, long before, long after) {
        Log.i("connection-handler/full-sync " + before + " " + after);
        // The full sync is only logged and acknowledged; nothing is stored.
        stanzaAckSender.sendAck(stanzaKey);
    }

    public void onContactSync(StanzaKey stanzaKey, byte[] jidHash, com.lanvedor.util.Callback callback) {
        Log.i("connection-handler/sync-add-contact " + Arrays.toString(jidHash));
        stanzaAckSender.sendAck(stanzaKey);
    }

    public void onJidHash(StanzaKey stanzaKey, byte[] jidHash) {
        Log.i("connection-handler/sync-add " + Arrays.toString(jidHash));
        stanzaAckSender.sendAck(stanzaKey);
    }

    public void onMessageJid(String from, String id, Jid jid) {
        Log.i("connection-handler/sync-remove " + jid);
        // No stanza key comes with this event, so the acknowledgement is built from the sender and
        // id with type "notification".
        stanzaAckSender.sendAck(new StanzaKey(from, id, null, "notification"));
    }

    public void onMessageJidRef(String from, String id, Jid jid) {
        Log.i("connection-handler/sync-update " + jid);
        // A jid equal to the sender means no number change, so only the ack below is sent.
        if (!jid.raw.equals(from)) {
            // the contact moved to jid: the notice goes in its chat
            ChangeNumberMessage notice = new ChangeNumberMessage(new Message2.MessageKey(JidResolver.getInstance().resolve(from), false, id), System.currentTimeMillis(), ChangeNumberMessage.ACTION);
            notice.remoteResource = jid.raw;
            // The old number is named from the sender's contact entry. The new one is passed with
            // no entry, only its raw jid.
            ContactNames names = ContactNames.getInstance();
            notice.setText(AppComponent.instance.context.getString(R.string.group_participant_changed_number_known_name,
                    names.getDisplayName(ContactStore.getInstance().getContact(from), from), names.getDisplayName(null, jid.raw)));
            messageStore.addMessage(notice);
        }
        // Acknowledged in both cases, after any notice is stored.
        stanzaAckSender.sendAck(new StanzaKey(from, id, null, "notification"));
    }

    public void onPreKeys(int type, byte[] identity, String name, byte[] keyData, byte[] extraData, Runnable callback) {
        Log.i("connection-handler/prekeys type=" + type + " name=" + name);
    }

    public void onStatusCode(int code) {
        Log.w("connection-handler/capability-error " + code);
    }

    public void onError(Exception e) {
        Log.e("connection-handler/error", e);
    }

    public void onEntries(StanzaKey stanzaKey, List entries) {
        Log.i("connection-handler/entries " + entries.size());
        stanzaAckSender.sendAck(stanzaKey);
    }

    public void onStanzaReceived(StanzaKey stanzaKey) {
        Log.i("connection-handler/media-retry " + stanzaKey);
        stanzaAckSender.sendAck(stanzaKey);
    }

    public void onStanzaProcessed(StanzaKey stanzaKey) {
        // Acknowledges without logging, for stanzas that need nothing more.
        stanzaAckSender.sendAck(stanzaKey);
    }

    /** The two-step verification PIN and email the server took (null: left as they were). */
    public void onCodeEmail(String code, String email) {
        Log.i("connection-handler/two-factor-set");
        TwoFactorAuthManager.getInstance().onSaved(code, email);
    }

    public void onCodeEmailError(String from, String id, int errorCode, String errorMessage) {
        Log.w("connection-handler/two-factor-error " + errorCode + " " + errorMessage);
        TwoFactorAuthManager.getInstance().onSaveError(errorCode);
    }

    /** Whether the server holds a two-step verification PIN and email. */
    public void onCodeEmailFlags(boolean code, boolean email) {
        Log.i("connection-handler/two-factor code=" + code + " email=" + email);
        TwoFactorAuthManager.getInstance().onState(code, email);
    }

    public void onMessage(Message2 message) {
        // Goes straight to the message store; no ack is sent here.
        messageStore.addMessage(message);
    }

    public void onLanguagePack(Locale[] requested, Locale locale, String hash, String ns, byte[] data) {
        Log.i("connection-handler/language-pack " + locale + " ns=" + ns + " hash=" + hash);
    }

    public void onLanguagePackError(Locale[] requested, String[] haveHashes, String ns, int code) {
        Log.w("connection-handler/language-pack-error ns=" + ns + " code=" + code);
    }

    public void onCertificate(Jid jid, byte[] certBlob, long serial, CertLevel level) {
        // Hands off to the static form, which only logs the certificate.
        storeCertificate(this, jid, certBlob, serial, level);
    }

    public static void storeCertificate(ConnectionHandler handler, Jid jid, byte[] certBlob, long serial, CertLevel level) {
        Log.i("connection-handler/vname-cert " + jid + " serial=" + serial + " level=" + level);
    }

    public void onCertificateError(Jid jid, int code) {
        Log.w("connection-handler/vname-cert-error " + jid + " code=" + code);
    }

    public void onBizProfileError(int code) {
        Log.w("connection-handler/biz-profile-error " + code);
    }

    public void onBizProfileUpdated(Jid jid, BizProfile profile) {
        // Updated in memory first, then in the contact database, then observers are told. A
        // listener reading either source after the notice finds the new profile.
        bizProfileCache.put(jid.rawString, profile);
        ContactStore.getInstance().contactDb.saveBizProfiles(java.util.Collections.singletonMap(jid.rawString, profile));
        refreshTrigger.notifyBusinessProfileChanged(jid);
    }

    public void onBizItemsError(int code) {
        Log.w("connection-handler/biz-items-error " + code);
    }

    public void onJidError(String jid, int code) {
        Log.w("connection-handler/jid-error " + jid + " code=" + code);
    }

    public void onJidChange(StanzaKey stanzaKey, long timestamp, String oldJid, String newJid) {
        Log.i("connection-handler/jid-change " + oldJid + " -> " + newJid);
        stanzaAckSender.sendAck(stanzaKey);
    }

    /** A GDPR report that stays downloadable until expiration. */
    public void onExpiringData(StanzaKey stanzaKey, long timestamp, byte[] data, long expiration) {
        Log.i("connection-handler/gdpr " + timestamp + " expiration=" + expiration);
        // The report's availability is recorded before the stanza is acknowledged.
        GdprReportManager.getInstance().onAvailable(timestamp, expiration);
        stanzaAckSender.sendAck(stanzaKey);
    }

    public void onProductEditError(int code) {
        Log.w("connection-handler/edit-biz-product-error " + code);
    }

    public void onProductDeleteError(int code) {
        Log.w("connection-handler/delete-biz-product-error " + code);
    }

    /** Presence and composing state of the contacts, as last reported. */
    public static final class ChatStates {
        /** 0 while the contact is online, else its last-seen time; absent while unknown. */
        public final Map<Jid, Long> lastSeen = new ConcurrentHashMap<>();
        /** Who composes in each chat and the media flag, until they pause. */
        public final Map<Jid, Pair<Jid, Integer>> composing = new ConcurrentHashMap<>();

        /** Composing paused in chat jid. */
        public void updateAuthor(Jid jid, Jid author) {
            // Removes the chat's composing entry without checking author, since only one composer
            // per chat is kept.
            composing.remove(jid);
        }
    }

    /** Told the jid of a chat whose presence or composing state changed. */
    public static final class ChatObservers extends ObserverList<ValueListener<Jid>> {
        public void notifyChatChanged(Jid jid) {
            // Observers run synchronously on the calling thread, which for the callbacks above is
            // the connection thread.
            for (ValueListener<Jid> observer : observers) {
                observer.accept(jid);
            }
        }
    }

    /** The blocklist as the server last sent it. */
    public static final class Blocklist {
        public final Set<Jid> jids = ConcurrentHashMap.newKeySet();

        public void handle(Set<Jid> blocked) {
            Log.i("connection-handler/blocklist " + blocked.size());
            // retainAll then addAll leaves jids equal to blocked. For example, with jids {a,b} and
            // blocked {b,c}, retainAll keeps {b} and addAll gives {b,c}. Between the two calls the
            // set is briefly smaller, and concurrent readers can see that.
            jids.retainAll(blocked);
            jids.addAll(blocked);
            ContactBlocker.getInstance().setBlockList(blocked);
        }
    }
}
