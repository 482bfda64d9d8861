/*
 * Processes one received end-to-end message: run() compares any registration id sent with it
 * against the local one, resolves the sender's Signal address, decrypts each attached EncryptedKey
 * through a callback chosen by key version, and then, unless it stopped early, records statistics
 * and schedules follow-up work whether or not decryption succeeded. The inner callbacks turn
 * plaintext into stored messages, acknowledge the message through MessageAcker, and update
 * sender-key, verified-name and payment state. The handler and its callbacks share one
 * IncomingMessage and one MessageReceiveEvent: callbacks and catch blocks set success,
 * failureReason, mediaType and needsRetry, and run() reads them after decryption returns. When
 * needsRetry ends up true, run() posts a SendTask to the main looper, attaching key material from
 * the second attempt on.
 */
package com.NorviLin;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.data.MessageStatusStore;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.NameCertStore;
import com.NorviLin.data.VerifiedNameEntry;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.jobqueue.job.GetVNameCertificateJob;
import com.NorviLin.jobqueue.job.RehydrateHsmJob;
import com.NorviLin.jobqueue.job.SendPermanentFailureReceiptJob;
import com.NorviLin.localizedtext.ActionMessage;
import com.NorviLin.location.LocationUtils;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageSender;
import com.NorviLin.messaging.SendTask;
import com.NorviLin.messaging.SessionManager;
import com.NorviLin.messaging.SessionState;
import com.NorviLin.payments.PaymentConnectivityManager;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.protocol.EncryptedKey;
import com.NorviLin.protocol.IncomingMessage;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.PreKey;
import com.NorviLin.protocol.media.EditMessage;
import com.NorviLin.protocol.media.LocationMessage;
import com.NorviLin.protocol.media.RawMessage;
import com.NorviLin.protocol.media.TextMessage;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.ranking.RankingHandler;
import com.NorviLin.ranking.RankingTask;
import com.gb.atnfas.GB;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.MessageLatencyEvent;
import com.lanvedor.fieldstats.events.MessageReceiveEvent;
import com.lanvedor.fieldstats.events.StatusRevokeEvent;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.MediaUtils;
import com.lanvedor.util.MediaUtils.MediaException;
import com.lanvedor.util.Preconditions;

import java.util.Collections;

import org.whispersystems.a.j;
import org.whispersystems.a.n;
import org.whispersystems.curve25519.a.y;

/**
 * Implements Runnable, so the whole pipeline runs on whichever thread executes it; work that must
 * run on the UI thread (the thumbnail task launcher and any retry SendTask) is posted through
 * mainHandler, while count updates, ranking and chat-entry writes go to their owners' executors or
 * handlers. Every field is final, so an instance only ever handles the IncomingMessage given to
 * its constructor.
 */
public final class IncomingMessageHandler implements Runnable
{

    /**
     * Forwarded to DecryptCallback as its clock, where it stamps the expiry of the HSM rehydration
     * job.
     */
    private final Clock keyStore;

    private final MessageWorker sessionCipher;

    private final AppConfig2 identityManager;

    private final AppComponent protocolStore;

    /**
     * run() submits ChatEntryUpdater to it, and DecryptCallback receives it as appInfo to run
     * VerifiedNameCertificateTask.
     */
    final AppInfo fieldStatsLogger;

    private final ChatRepository contactStore;

    private final JidResolver messageSender;

    private final Statistics statistics;

    private final FieldStatsLogger fieldStats;

    private final com.NorviLin.data.ChatStore chatStore;

    private final ConnectionSession receiptSender;

    /**
     * Second ChatStore; run() and decryptCiphertext query it with getChat to check that a status
     * sender's chat exists before a status revoke is retried or a StatusRevokeEvent is logged.
     */
    private final com.NorviLin.data.ChatStore messageStore;

    /**
     * Receives every acknowledgement: plain acks, acks carrying an error tag such as
     * "bypassed-dropped", acks by parsed message, and, through its jobQueue, permanent-failure
     * receipt jobs.
     */
    private final MessageAcker retryManager;

    /**
     * JobQueue handed to DecryptCallback for GetVNameCertificateJob and RehydrateHsmJob, and to
     * each SendTask built for a retry.
     */
    private final JobQueue prekeyStore;

    private final ContactStore senderKeyStore;

    /**
     * Supplies the clock, message store and field-stats logger that run() reads while building the
     * MessageLatencyEvent; its static helpers map messages to media and chat types.
     */
    private final MessageStatsReporter messageMetrics;

    private final MessageSender messageSenderQueue;

    private final StringResources paymentsStore;

    private final PaymentsManager paymentsManager;

    private final ContactChangeNotifier mediaStore;

    /**
     * MessageStore used for the bypassed-retry placeholder lookup, for reposting a location
     * message once its thumbnail arrives, and as the store every decryption callback adds messages
     * to.
     */
    public final com.NorviLin.data.MessageStore messageQueue;

    /**
     * Separate MessageStore whose handler thread receives delayed status-revoke records;
     * DecryptCallback also passes it to GB.handleRevoke.
     */
    private final com.NorviLin.data.MessageStore messageDao;

    private final GroupParticipantsStore groupManager;

    /**
     * Notified when a map thumbnail fetch returns nothing, so observers still see the message's
     * thumbnailState change.
     */
    public final MessageStoreObservers nameStore;

    /**
     * Read under its own lock to learn whether pre-keys were already sent on the current
     * connection; it is also asked to send pre-keys and is given to each SendTask.
     */
    private final DeviceListStore deviceListStore;

    /**
     * Its executor runs MessageCountUpdater for every non-status chat that receives a message.
     */
    private final ChatMessageCounts sessionStore;

    private final MessageWorker identityStore;

    private final ReadReceiptStore readReceiptStore;

    private final AxolotlStore axolotlStore;

    private final NameCertStore nameCertStore;

    /**
     * Provides the Android Context used to fetch the map thumbnail in the background.
     */
    public final AppComponent locationClient;

    /**
     * Its handler receives a RankingTask for each message that gets past decryption.
     */
    private final RankingHandler chatEventBus;

    final ContactStore contactInfoStore;

    /**
     * Holds per-user SessionState keyed by the user part of remoteJid; inactive entries get their
     * lastSeenTime refreshed on receipt.
     */
    private final SessionManager messageAckStore;

    private final PaymentTransactionStore mediaDownloadStore;

    /**
     * Consulted to tell whether a group chat is already known before the local user's jid is added
     * as a participant.
     */
    private final GroupParticipantsStore groupStore;

    /**
     * Source of the ChatEntry2 that run() creates on demand for the message's remoteJid.
     */
    private final ContactStore chatRepository;

    private final com.NorviLin.data.MessageStatusStore messageStatusStore;

    private final PaymentTransactionStore paymentTransactionStore;

    private final PaymentConnectivityManager paymentHandler;

    /**
     * The message this handler processes, shared by reference with every callback;
     * decryptCiphertext and decryptAndHandle set its needsRetry flag, which run() reads at the
     * very end.
     */
    private final com.NorviLin.protocol.IncomingMessage incomingMessage;

    /**
     * Bound to the main looper, so the thumbnail task launcher and any retry SendTask run on the
     * UI thread rather than on the thread executing run().
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only stores its arguments; no work happens until run(). Several parameters share a type (two
     * ChatStore, two MessageStore, two MessageWorker, two AppComponent, two
     * GroupParticipantsStore, two PaymentTransactionStore, three ContactStore), so passing two of
     * them in swapped order still compiles and only shows up as wrong behaviour.
     */
    public IncomingMessageHandler(Clock keystore, MessageWorker sessioncipher,
            AppConfig2 identitymanager, AppComponent protocolstore,
            AppInfo fieldstatslogger, ChatRepository contactstore,
            JidResolver messagesender, Statistics statistics, FieldStatsLogger fieldstats,
            ChatStore chatstore, ConnectionSession receiptsender, ChatStore messagestore,
            MessageAcker retrymanager, JobQueue prekeystore, ContactStore senderkeystore,
            MessageStatsReporter messagmetrics,
            MessageSender messageSenderQueue, StringResources paymentsStore,
            PaymentsManager paymentsManager, ContactChangeNotifier mediaStore,
            com.NorviLin.data.MessageStore messageQueue, com.NorviLin.data.MessageStore messageDao, GroupParticipantsStore groupManager,
            MessageStoreObservers nameStore, DeviceListStore deviceListStore, ChatMessageCounts sessionStore,
            MessageWorker identityStore, ReadReceiptStore readReceiptStore, AxolotlStore axolotlStore,
            NameCertStore nameCertStore, AppComponent locationClient, RankingHandler chatEventBus,
            ContactStore contactInfoStore, SessionManager messageAckStore,
            PaymentTransactionStore mediaDownloadStore, GroupParticipantsStore groupStore, ContactStore chatRepository,
            MessageStatusStore messageStatusStore, PaymentTransactionStore paymentTransactionStore,
            PaymentConnectivityManager paymentHandler, IncomingMessage incomingMessage) {
        keyStore = keystore;
        sessionCipher = sessioncipher;
        identityManager = identitymanager;
        protocolStore = protocolstore;
        fieldStatsLogger = fieldstatslogger;
        contactStore = contactstore;
        messageSender = messagesender;
        this.statistics = statistics;
        fieldStats = fieldstats;
        chatStore = chatstore;
        retryManager = retrymanager;
        messageStore = messagestore;
        receiptSender = receiptsender;
        senderKeyStore = senderkeystore;
        messageMetrics = messagmetrics;
        prekeyStore = prekeystore;
        this.messageSenderQueue = messageSenderQueue;
        this.paymentsStore = paymentsStore;
        this.paymentsManager = paymentsManager;
        this.mediaStore = mediaStore;
        this.messageQueue = messageQueue;
        this.messageDao = messageDao;
        this.groupManager = groupManager;
        this.nameStore = nameStore;
        this.deviceListStore = deviceListStore;
        this.sessionStore = sessionStore;
        this.identityStore = identityStore;
        this.readReceiptStore = readReceiptStore;
        this.axolotlStore = axolotlStore;
        this.nameCertStore = nameCertStore;
        this.locationClient = locationClient;
        this.chatEventBus = chatEventBus;
        this.contactInfoStore = contactInfoStore;
        this.messageAckStore = messageAckStore;
        this.mediaDownloadStore = mediaDownloadStore;
        this.groupStore = groupStore;
        this.chatRepository = chatRepository;
        this.messageStatusStore = messageStatusStore;
        this.paymentTransactionStore = paymentTransactionStore;
        this.paymentHandler = paymentHandler;
        this.incomingMessage = incomingMessage;
    }

    /**
     * Chooses how plaintext will be consumed from a single version number: the extra key's version
     * when extraEncryptedKey is present, otherwise the primary key's, otherwise 0. Because
     * decryptAndHandle calls this once per key for the same message, both keys always get
     * callbacks of the same class; for example extra version 2 with primary version 1 yields two
     * DecryptCallback instances. Only versions 1 and 2 record encryptionVersion on the event.
     */
    private org.whispersystems.libsignal.DecryptionCallback createCallback(MessageReceiveEvent receiveEvent, org.whispersystems.libsignal.SignalProtocolAddress address, boolean sendAck) {
        int version = 0;
        if (incomingMessage.extraEncryptedKey != null) {
            version = incomingMessage.extraEncryptedKey.version;
        }
        else
        if (incomingMessage.encryptedKey != null) {
            version = incomingMessage.encryptedKey.version;
        }
        if (version == 1) {
            // Version 1 is accepted only with acking enabled, and decryptAndHandle passes false
            // whenever an extra key is present; in that case the IllegalStateException is thrown
            // before any key is decrypted and is not caught by decryptAndHandle or run().
            if (!sendAck) {
                throw new IllegalStateException("receipt sending has been disabled for a v1 encrypted message");
            }
            receiveEvent.encryptionVersion = 1L;
            // RawCiphertextCallback never acks and sets nothing on receiveEvent besides this
            // encryptionVersion, so for version 1 any failure on the event comes from
            // decryptCiphertext and decryptAndHandle.
            return new RawCiphertextCallback(messageSender, receiptSender, messageQueue, incomingMessage);
        }
        if (version == 2) {
            receiveEvent.encryptionVersion = 2L;
           return (new DecryptCallback(keyStore, sessionCipher, chatStore, identityManager,
                    protocolStore, fieldStatsLogger,
                    contactStore, messageSender, receiptSender,
                    retryManager, prekeyStore, paymentsStore,
                    senderKeyStore, messageSenderQueue, paymentsManager, mediaStore, messageQueue, messageDao, axolotlStore, nameCertStore,
                    mediaDownloadStore, paymentTransactionStore, paymentHandler,
                    incomingMessage, address, receiveEvent, sendAck));
        }
        // Every other version, including 0 when neither key is present, lands here, and the
        // version itself becomes the third argument PlaintextCallback later passes to
        // MediaUtils.createRawMessage.
        return new PlaintextCallback(messageSender, receiptSender, retryManager, messageQueue, incomingMessage,
                receiveEvent, sendAck, version);
    }

    /**
     * Derives the libsignal address of the person who sent the message, returning null when
     * AxolotlStore.createAddress rejects the raw user string with IllegalArgumentException.
     */
    private org.whispersystems.libsignal.SignalProtocolAddress getRecipientKey()
    {
        String rawRecipient = null;
        if (incomingMessage.remoteJid != null)
        {
            rawRecipient = incomingMessage.remoteJid.user;
        }
        // In groups, broadcast lists and statuses remoteJid names the chat, so the actual sender comes from
        // remoteResource. Everywhere else the user part of remoteJid is the sender.
        rawRecipient = (JidUtils.isGroup(incomingMessage.remoteJid) || JidUtils.isBroadcastOrStatus(incomingMessage.remoteJid)) ? incomingMessage.remoteResource : rawRecipient;
        org.whispersystems.libsignal.SignalProtocolAddress recipientKey;

        // A rejected address makes run() return at once, with no ack, no event logged and no retry
        // receipt.
        try {
            recipientKey = AxolotlStore.createAddress(rawRecipient);
        }
        catch (IllegalArgumentException e1)
        {
            recipientKey = null;
        }
        return recipientKey;
    }

    /**
     * Dispatches one EncryptedKey by its type and records ciphertextType on the event. Types 0 and
     * 1 wrap the key data in different classes and pass it with the callback to an
     * org.whispersystems.a.l built for messageKey; type 2 passes it to an org.whispersystems.a.c.c
     * keyed by a SenderKeyName. Failures caught here only mark the event and, for some,
     * needsRetry; b_2, g_2 and i_2 are declared and handled by decryptAndHandle.
     */
    private void decryptCiphertext(MessageReceiveEvent receiveEvent, org.whispersystems.libsignal.SignalProtocolAddress messageKey, org.whispersystems.libsignal.DecryptionCallback callback, EncryptedKey encryptedKey)
            throws org.whispersystems.a.b_2, org.whispersystems.a.g_2, org.whispersystems.a.i_2 {
        org.whispersystems.a.l sessionCipher = null;

        // Outcomes by type: type 0 catching j sets reason 6 with retry; type 1 catching f_2 sets 3
        // with retry, n sets 5 without retry, e_2 sets 4 with retry; type 2 catching j sets 6 with
        // retry; any other type sets 8 without retry.
        if (encryptedKey.type == 0) {
            receiveEvent.ciphertextType = 0;
            try {
                // axolotlStore fills every store role except the signed pre-key one, which comes
                // from its signedPreKeyStore field; a new object is built for each key, so nothing
                // is kept between calls.
                sessionCipher = new org.whispersystems.a.l(axolotlStore, axolotlStore, axolotlStore.signedPreKeyStore, axolotlStore, messageKey);
                sessionCipher.a(new org.whispersystems.a.f.f(encryptedKey.data), callback);
            }
            catch (j e) {
                Log.w("axolotl", e);
                incomingMessage.needsRetry = true;
                receiveEvent.success = false;
                receiveEvent.failureReason = 6;
            }
        }
        else if (encryptedKey.type == 1) {
            // Of the failures caught on this path, n is the only one that leaves needsRetry
            // unchanged, so run() sends no retry receipt after it.
            receiveEvent.ciphertextType = 1;
            try {
                sessionCipher = new org.whispersystems.a.l(axolotlStore, axolotlStore, axolotlStore.signedPreKeyStore, axolotlStore, messageKey);
                sessionCipher.a(new org.whispersystems.a.f.c(encryptedKey.data), callback);
            }
            catch (org.whispersystems.a.f_2 e) {
                Log.w("axolotl", e);
                incomingMessage.needsRetry = true;
                receiveEvent.success = false;
                receiveEvent.failureReason = 3;
            }
            catch (n e) {
                Log.w("axolotl", e);
                receiveEvent.success = false;
                receiveEvent.failureReason = 5;
            }
            catch (org.whispersystems.a.e_2 e) {
                Log.w("axolotl", e);
                incomingMessage.needsRetry = true;
                receiveEvent.success = false;
                receiveEvent.failureReason = 4;
            }
        }
        else if (encryptedKey.type == 2) {
            // Type 2 goes through axolotlStore.senderKeyStore rather than the pairwise stores; a j
            // here sets the same reason 6 and needsRetry as for type 0.
            receiveEvent.ciphertextType = 2;
            try {
                // The sender-key name pairs the chat's user part (the group id that distributions
                // are stored under) with the sender's address; null is passed without a chat.
                org.whispersystems.libsignal.groups.SenderKeyName person = new org.whispersystems.libsignal.groups.SenderKeyName(incomingMessage.remoteJid != null ? incomingMessage.remoteJid.user : null, messageKey);
                new org.whispersystems.a.c.c(axolotlStore.senderKeyStore, person).a(encryptedKey.data, callback);
            }
            catch (j e) {
                Log.w("axolotl no session" + e.getMessage());
                incomingMessage.needsRetry = true;
                receiveEvent.success = false;
                receiveEvent.failureReason = 6;

                // Extra telemetry only for a status whose edit version is 7: when the sender's
                // chat exists but the contact is missing or has no display name, a
                // StatusRevokeEvent with unknownContact set is logged immediately. needsRetry
                // stays true either way, so run() later decides between storing, retrying or
                // dropping this revoke.
                if (JidUtils.isStatus(incomingMessage.remoteJid) && incomingMessage.getEditVersion() == 7) {
                    if (messageStore.getChat(messageSender.getUserJid(incomingMessage.remoteResource)) != null) {
                        com.NorviLin.data.ChatEntry2 senderChat = senderKeyStore.getContactByUser(incomingMessage.remoteResource);
                        if (senderChat == null || senderChat.displayName == null) {
                            Log.i("axolotl skciphertextDecrypt failed on status revoke with valid status and unknown contact");
                            com.lanvedor.fieldstats.events.StatusRevokeEvent statusRevokeEvent = new com.lanvedor.fieldstats.events.StatusRevokeEvent();
                            statusRevokeEvent.unknownContact = true;
                            fieldStats.logEventNow(statusRevokeEvent);
                        }
                    }
                }
            }
        }
        else {
            // Neither needsRetry nor an ack is set here, so run() sends no retry receipt for a key
            // of unknown type.
            Log.w("axolotl unrecognized ciphertext type; message.key=" + incomingMessage.key + " type=" + encryptedKey.type);
            receiveEvent.success = false;
            receiveEvent.failureReason = 8;
        }
    }

    /**
     * Decrypts the primary key and then the extra key, returning false only after b_2, which tells
     * run() to stop without logging the event. The primary key's callback is built with acking
     * disabled whenever an extra key exists, while the extra key's callback always has it enabled,
     * so acknowledgement is left to the extra key's callback. An exception from the first key
     * skips the second.
     */
    private boolean decryptAndHandle(org.whispersystems.libsignal.SignalProtocolAddress messageKey, MessageReceiveEvent receiveEvent) {
        boolean shouldSendAck = false;

        try {
            // Starts optimistic; only the failures below or those inside the callbacks set success
            // back to false.
            receiveEvent.success = true;
            shouldSendAck = incomingMessage.extraEncryptedKey == null;

            org.whispersystems.libsignal.DecryptionCallback callback = createCallback(receiveEvent, messageKey, shouldSendAck);
            org.whispersystems.libsignal.DecryptionCallback defaultCallback = createCallback(receiveEvent, messageKey, true);

            if (incomingMessage.encryptedKey != null) {
                decryptCiphertext(receiveEvent, messageKey, callback, incomingMessage.encryptedKey);
            }

            if (incomingMessage.extraEncryptedKey != null) {
                decryptCiphertext(receiveEvent, messageKey, defaultCallback, incomingMessage.extraEncryptedKey);
            }
        }
        catch (org.whispersystems.a.g_2 e) {
            // g_2 is treated as retryable: needsRetry makes run() post a retry SendTask even
            // though the message is also acked here with reason 0.
            Log.w("axolotl", e);

            incomingMessage.needsRetry = true;

            receiveEvent.success = false;
            receiveEvent.failureReason = 0;

            retryManager.ack(incomingMessage);
        }
        catch (org.whispersystems.a.b_2 e) {
            // The only case that ends processing: the message is acked and run() returns without
            // logging receiveEvent, latency or a retry.
            Log.w("axolotl", e);
            retryManager.ack(incomingMessage);
            return false;
        }
        catch (org.whispersystems.a.i_2 e) {
            // i_2 and h_2 are final failures: the message is acked with reasons 1 and 2
            // respectively and needsRetry is not touched.
            Log.w("axolotl", e);

            receiveEvent.success = false;
            receiveEvent.failureReason = 1;

            retryManager.ack(incomingMessage);
        } catch (org.whispersystems.a.h_2 e) {
            Log.w("axolotl", e);

            receiveEvent.success = false;
            receiveEvent.failureReason = 2;

            retryManager.ack(incomingMessage);
        }
        // Returned after the caught failures above as well, so run() still logs the event and does
        // its bookkeeping for them.
        return true;
    }

    /**
     * Order matters: the registration-id check and the bypassed-retry filter run before
     * decryption, the event is logged only after decryptAndHandle has filled it, and the retry
     * receipt is posted last, once decryption has settled needsRetry. Early returns happen for a
     * dropped bypassed retry, an unusable sender address, a b_2 failure, and the two status-revoke
     * cases at the end.
     */
    @Override
    public final void run() {
        MessageReceiveEvent receiveEvent = null;
        String rawRecipient = null;

        Log.i((new StringBuilder()).append("axolotl received a message; message.key=").append(incomingMessage.key).append("; message.retryCount=").append(incomingMessage.getRetryCount()).append("; message.remote_resource=").append(incomingMessage.remoteResource).toString());

        // A registration id sent with the message is converted with y.b and compared with the
        // local one; on a mismatch keys are reset and pre-keys sent unless deviceListStore reports
        // they were already sent on this connection. The message is processed further either way.
        if (incomingMessage.registrationId != null) {
            int serverRegistrationId = y.b(incomingMessage.registrationId);
            int localRegistrationId = axolotlStore.getLocalRegistrationId();
            Log.i((new StringBuilder()).append("received a registration id with message; message.key=").append(incomingMessage.key).append("; message.remote_resource=").append(incomingMessage.remoteResource).append("; serverRegistrationId=").append(serverRegistrationId).append("; localRegistrationId=").append(localRegistrationId).toString());
            if (serverRegistrationId != localRegistrationId) {
                Log.i((new StringBuilder()).append("registration id received with message did not match local; message.key=").append(incomingMessage.key).append("; message.remote_resource=").append(incomingMessage.remoteResource).append("; serverRegistrationId=").append(serverRegistrationId).append("; localRegistrationId=").append(localRegistrationId).toString());

                boolean preKeysSent;
                synchronized (deviceListStore) {
                    preKeysSent = deviceListStore.preKeysSent;
                }

                if(preKeysSent) {
                    Log.i((new StringBuilder()).append("pre keys already sent on this connection; not sending at this time; message.key=").append(incomingMessage.key).append("; message.remote_resource=").append(incomingMessage.remoteResource).append("; serverRegistrationId=").append(serverRegistrationId).append("; localRegistrationId=").append(localRegistrationId).toString());
                }
                else {
                    // resetKeys runs before sendPreKeys, and decryption of this message continues
                    // afterwards against the store as it stands after the reset.
                    axolotlStore.resetKeys();
                    deviceListStore.sendPreKeys();
                }
            }
        }

        // The event gets retry count and chat type here; decryption and the callbacks fill in
        // success, failure reason, media and encryption details.
        receiveEvent = new MessageReceiveEvent();
        receiveEvent.retryCount = incomingMessage.getRetryCount();
        // Chat type codes: group 1, status 3, broadcast 2, otherwise 0. The broadcast test is made
        // on remoteResource while the others use remoteJid, and a group or status remoteJid wins
        // over it.
        if (JidUtils.isGroup(incomingMessage.remoteJid)) {
            receiveEvent.chatType = 1;
        }
        else if (JidUtils.isStatus(incomingMessage.remoteJid)) {
            receiveEvent.chatType = 3;
        }
        else if (JidUtils.isBroadcast(incomingMessage.remoteResource)) {
            receiveEvent.chatType = 2;
        }
        else {
            receiveEvent.chatType = 0;
        }

        if (incomingMessage.remoteJid != null) {
            rawRecipient = incomingMessage.remoteJid.user;
        }

        SessionState status = messageAckStore.sessions.get(rawRecipient);

        // A known but inactive session is marked as seen now, using the wall clock rather than the
        // injected Clock, and saved with the flag false.
        if (status != null && !messageAckStore.isActive(status)) {
            status.lastSeenTime = System.currentTimeMillis();
            messageAckStore.save(status, false);
        }

        // Retries (retryCount above 0) that carry flag 16 are processed only if a message with
        // mediaType 11 is already stored under the same key; for example retryCount 1 with flag 16
        // and no stored message is acked with "bypassed-dropped" and "404" and never decrypted.
        if (incomingMessage.getRetryCount() > 0 && incomingMessage.hasFlag(16)) {
            Message2 message = messageQueue.getMessageByKey(incomingMessage.key);
            if ((message == null) || (message.mediaType != 11)) {
                Log.w((new StringBuilder()).append("Dropping bypassed retry message due to missing placeholder; message.key=").append(incomingMessage.key).toString());
                retryManager.ackWithError(incomingMessage, "bypassed-dropped", "404");
                return;
            }
        }

        org.whispersystems.libsignal.SignalProtocolAddress recipientKey = getRecipientKey();

        if (recipientKey == null) {
            return;
        }

        // False means the message was already acked after b_2; nothing further is logged or
        // scheduled.
        if (decryptAndHandle(recipientKey, receiveEvent) == false) {

            return;
        }

        // Successful receives go through logEvent with a null second argument, failures through
        // logEventNow. All later steps run for failed decryptions too.
        if (receiveEvent.success) {
            fieldStats.logEvent(receiveEvent, null);
        }
        else {
            fieldStats.logEventNow(receiveEvent);
        }

        // A LocationMessage without a thumbnail gets one fetched: thumbnailState is set to 1 now
        // and to 2 when the fetch ends, and the object is the same one held by incomingMessage, so
        // later readers see these changes.
        if (incomingMessage.message instanceof LocationMessage) {
            final LocationMessage mediaMessage = (LocationMessage) incomingMessage.message;
            if (!Preconditions.checkNotNull(mediaMessage.getThumbnail()).hasThumbnail()) {
                mediaMessage.thumbnailState = 1;
                // The AsyncTask is wrapped in a TaskLauncher posted to the main looper, so the
                // launcher runs on the UI thread while the map fetch happens in doInBackground.
                mainHandler.post(new TaskLauncher(this, new AsyncTask<Void, Void, byte[]>() {

                    @Override
                    protected final byte[] doInBackground(Void avoid[])
                    {
                        // Uses the coordinates captured in the message and
                        // LocationUtils.DEFAULT_SIZE; a null result is handled in onPostExecute.
                        return LocationUtils.fetchMapThumbnail(locationClient.getContext(), mediaMessage.latitude, mediaMessage.longitude, LocationUtils.DEFAULT_SIZE);
                    }

                    @Override
                    @SuppressWarnings("synthetic-access")
					protected final void onPostExecute(byte abyte0[])
                    {
                        byte thumb[] = abyte0;
                        // Set before the null check so the fetch counts as finished even when it
                        // returned nothing.
                        mediaMessage.thumbnailState = 2;
                        if (thumb != null)
                        {
                            // On success the bytes are stored on the thumbnail and the whole
                            // message is posted again with -1; on failure observers are only told
                            // the message changed, so they see the state switch to 2.
                            Preconditions.checkNotNull(mediaMessage.getThumbnail()).setThumbnail(thumb);
                            messageQueue.postMessage(mediaMessage, -1);
                            return;
                        } else
                        {
                            nameStore.notifyMessageUpdated(mediaMessage, -1);
                            return;
                        }
                    }

                }));
            }
        }

        // Latency event: serverDelay is arrivalTime minus sendTime and deliveryDelay is now minus
        // arrivalTime, read from MessageStatsReporter's clock. For sendTime 1000, arrivalTime 1600
        // and a clock reading of 1750, serverDelay is 600 and deliveryDelay is 150.
        MessageStatsReporter messageMetrics = this.messageMetrics;
        IncomingMessage pendingIncomingMessage = this.incomingMessage;
        long receiveTime = messageMetrics.clock.currentTime();
        Message2 message = pendingIncomingMessage.message;
        MessageLatencyEvent messagelatencyevent = new MessageLatencyEvent();
        messagelatencyevent.serverDelay = pendingIncomingMessage.arrivalTime - pendingIncomingMessage.sendTime;
        messagelatencyevent.deliveryDelay = receiveTime - pendingIncomingMessage.arrivalTime;
        // A missing message, for example after failed decryption, is counted as media type 1.
        messagelatencyevent.mediaType = message == null ? 1 : MessageStatsReporter.getMediaType(message);
        messagelatencyevent.chatType = Integer.valueOf(MessageStatsReporter.getChatType(pendingIncomingMessage));
        // isKnownKey is looked up only for chat types 1 and 3 and left unset when the lookup
        // returns null.
        if(messagelatencyevent.chatType.intValue() == 1 || (messagelatencyevent.chatType.intValue()) == 3) {
            Boolean flag = MessageStatsReporter.isKnownKey(messageMetrics.store, pendingIncomingMessage.key);
            if(flag != null) {
                messagelatencyevent.isKnownKey = flag;
            }
        }
        // Any non-null offline marker counts as offline.
        messagelatencyevent.isOffline = pendingIncomingMessage.offline != null;
        messageMetrics.fieldStats.logEvent(messagelatencyevent, null);
        MediaUtils.recordIncomingMessage(statistics, this.incomingMessage);
        // Status messages are excluded from per-chat counts; for the rest remoteJid must be
        // non-null, and the count update runs on the counts object's own executor.
        if (!JidUtils.isStatus(incomingMessage.remoteJid))
        {
            ChatMessageCounts chatMessageCounts = this.sessionStore;
            String jid = Preconditions.checkNotNull(this.incomingMessage.remoteJid).user;
            chatMessageCounts.executor.execute(new MessageCountUpdater(chatMessageCounts, jid));

        }
        // Every message reaching this point, statuses included, is handed to the ranking handler's
        // thread.
        RankingHandler rankingHandler = this.chatEventBus;
        IncomingMessage incomingmessage = this.incomingMessage;
        rankingHandler.handler.post(new RankingTask(rankingHandler, incomingmessage));
        // A chat entry exists for remoteJid after this call; messageReceived is flipped in memory
        // first and then persisted off this thread by ChatEntryUpdater, so the write is scheduled
        // only while the flag on this entry is still false.
        final com.NorviLin.data.ChatEntry2 chatEntry = this.chatRepository.getOrCreateChat(this.incomingMessage.remoteJid);

        if(!chatEntry.messageReceived) {
            chatEntry.messageReceived = true;
            this.fieldStatsLogger.execute(new ChatEntryUpdater(this, chatEntry));
        }
        // For a group not yet known to groupStore, the local user's jid is added as a participant
        // and readReceiptStore is updated with 0 and 2; messages with edit version 7 skip this.
        if(chatEntry.isGroup() && !groupStore.isKnownGroup(chatEntry.jid) && incomingMessage.getEditVersion() != 7) {
            groupManager.addParticipants(Preconditions.checkNotNull(chatEntry.jid), Collections.singletonList(Preconditions.checkNotNull(identityManager.getMeJid())));
            readReceiptStore.update(chatEntry.jid, 0, 2);
        }

        // needsRetry was set by a retryable decryption failure; this block builds the retry
        // receipt or, for status revokes, decides to store or drop the message instead.
        if (incomingMessage.needsRetry) {
            byte[] identityKey = null;
            PreKey signedPreKey = null;
            PreKey preKey = null;

            // Key material is attached only from the second attempt on: with retryCount 0 all
            // three stay null, with retryCount 1 or more the identity key, signed pre-key and one
            // pre-key are included.
            if (incomingMessage.getRetryCount() > 0) {
                identityKey = axolotlStore.getIdentityKey();

                signedPreKey = axolotlStore.signedPreKeyStore.getSignedPreKey();

                AxolotlStore axolotlstore = axolotlStore;
                // Pre-keys are generated first when none are left, so takePreKey has one to
                // return.
                if (!axolotlstore.hasPreKeys())
                    axolotlstore.generatePreKeys();

                preKey = AxolotlStore.takePreKey(axolotlstore);
            }
            Runnable sendReceiptRunnable;

            // Status revokes (edit version 7) get their own handling: an offline one is stored as
            // a raw message via messageDao's handler and acked with "status-revoke-delay", an
            // online one is retried only if the sender's chat exists and otherwise acked with
            // "status-revoke-drop".
            if (JidUtils.isStatus(incomingMessage.remoteJid) && incomingMessage.getEditVersion() == 7) {
                if (incomingMessage.offline != null) {
                    RawMessage revokeMessage = MediaUtils.createRawMessage(incomingMessage, null, incomingMessage.getRetryCount());
                    // The insert is posted to messageDao's handler thread and the ack is sent
                    // straight after posting, not after the insert has run.
                    messageDao.handler.post(() -> messageDao.insertMessage(revokeMessage, -1));
                    retryManager.ackWithError(incomingMessage, "status-revoke-delay", null);
                    return;
                }

                if (messageStore.getChat(messageSender.getUserJid(incomingMessage.remoteResource)) != null) {
                    sendReceiptRunnable = new SendTask(messageSender, receiptSender,
                            prekeyStore, deviceListStore, identityStore, axolotlStore, messageStatusStore,
                            incomingMessage.toMessage((byte) 0), identityKey, signedPreKey, preKey, false);
                }
                else {
                    retryManager.ackWithError(incomingMessage, "status-revoke-drop", null);
                    return;
                }
            }
            else {
                sendReceiptRunnable = new SendTask(messageSender, receiptSender, prekeyStore, deviceListStore, identityStore,
                        axolotlStore, messageStatusStore, incomingMessage.toMessage((byte) 0), identityKey, signedPreKey, preKey, false);
            }
            // The SendTask runs on the main thread and carries the message built by
            // toMessage((byte) 0) together with whatever key material was gathered above.
            mainHandler.post(sendReceiptRunnable);
        }
    }

    /**
     * Handles plaintext for key versions other than 1 and 2 by storing it raw. It reports success
     * only for non-empty data, and acks only when data is null or empty and retryOnEmpty is set,
     * which decryptAndHandle makes false for the primary key of a message that also has an extra
     * key.
     */
    private static final class PlaintextCallback implements org.whispersystems.libsignal.DecryptionCallback
    {
        private final MessageAcker retryManager;
        private final ConnectionSession connectionSession;
        private final JidResolver jidResolver;
        private final com.NorviLin.data.MessageStore messageStore;
        private final MessageReceiveEvent receiveEvent;
        private final IncomingMessage incomingMessage;
        private final boolean retryOnEmpty;
        /**
         * Holds the key version chosen in createCallback, passed as the third argument to
         * MediaUtils.createRawMessage.
         */
        private final int mediaType;

        PlaintextCallback(JidResolver messagesender,
                ConnectionSession receiptSender,
                MessageAcker retryManager,
                com.NorviLin.data.MessageStore messageQueue,
                IncomingMessage incomingMessage,
                MessageReceiveEvent receiveEvent,
                boolean sendRetry,
                int mediaType)
        {
            jidResolver = messagesender;
            this.incomingMessage = incomingMessage;
            connectionSession = receiptSender;
            messageStore = messageQueue;
            this.retryManager = retryManager;
            this.receiveEvent = receiveEvent;
            retryOnEmpty = sendRetry;
            this.mediaType = mediaType;
        }

        @Override
        public void handlePlaintext(byte abyte0[]) {
            if (abyte0 == null || abyte0.length == 0) {
                if (retryOnEmpty) {
                    retryManager.ack(incomingMessage);
                }
            }
            else {
                // mediaType 12 is recorded on the event for every raw message stored here.
                receiveEvent.success = true;
                receiveEvent.mediaType = 12;
                Message2 message = MediaUtils.createRawMessage(incomingMessage, abyte0, mediaType);
                // onMessageReceived is called only when addMessage reports the message as added.
                if (messageStore.addMessage(message)) {
                    connectionSession.onMessageReceived(message.key.remoteJid);
                }
            }
        }

    }


    /**
     * Used only for version-1 keys, and only when acking is enabled. Builds a message from the
     * incoming message's own fields and falls back to the callback bytes only if that message has
     * no data; it never acks and never changes receiveEvent.
     */
    private static final class RawCiphertextCallback implements org.whispersystems.libsignal.DecryptionCallback
    {

        private final JidResolver jidResolver;
        private final ConnectionSession connectionSession;
        private final com.NorviLin.data.MessageStore messageStore;
        private final IncomingMessage incomingMessage;

        RawCiphertextCallback(JidResolver messagesender, ConnectionSession receiptSender, com.NorviLin.data.MessageStore messageQueue, IncomingMessage incomingMessage) {
            jidResolver = messagesender;
            this.incomingMessage = incomingMessage;
            connectionSession = receiptSender;
            messageStore = messageQueue;
        }

        @Override
        public void handlePlaintext(byte abyte0[]) {
            Message2 message = incomingMessage.toMessage((byte) 0);
            if (!message.hasData()) {
                Log.i("axolotl message decryption had no data; ciphertext only");
                message.setData(abyte0);
            }
            if (messageStore.addMessage(message)) {
                connectionSession.onMessageReceived(message.key.remoteJid);
            }
        }
    }

    /**
     * Handles version-2 plaintext: unpads and parses it as ActionMessage.CallProto, rejects
     * malformed content, refreshes the sender's verified-name state, then stores at most one kind
     * of content (protocol message, HSM job, raw or parsed message) and finally applies any
     * sender-key distribution it carries. Branches that ack or hand the message off clear
     * ackPending, and the sender-key block acks only if it is still set.
     */
    public static final class DecryptCallback implements org.whispersystems.libsignal.DecryptionCallback
    {
        public final JidResolver jidResolver;
        final MessageSender messageSenderQueue;
        private final Clock clock;
        private final MessageWorker messageWorker;
        private final ChatStore chatStore;
        private final AppConfig2 appConfig;
        private final AppComponent appComponent;
        private final AppInfo appInfo;
        private final ChatRepository contactStore;
        private final ConnectionSession connectionSession;
        private final MessageAcker retryManager;
        private final JobQueue jobQueue;
        private final StringResources stringResources;
        public final ContactStore senderKeyStore;
        private final PaymentsManager paymentsManager;
        final ContactChangeNotifier mediaStore;

        private final com.NorviLin.data.MessageStore messageStore;
        private final com.NorviLin.data.MessageStore messageDao;
        private final AxolotlStore axolotlStore;
        private final NameCertStore nameCertStore;

        private final PaymentTransactionStore mediaDownloadStore;
        final PaymentTransactionStore paymentTransactionStore;
        private final PaymentConnectivityManager paymentHandler;

        private final IncomingMessage incomingMessage;
        private final org.whispersystems.libsignal.SignalProtocolAddress address;
        private final MessageReceiveEvent receiveEvent;

        /**
         * Copy of the flag decryptAndHandle passed; when false this callback never acks, leaving
         * that to the extra key's callback.
         */
        private final boolean sendAck;
        /**
         * Starts true; cleared once a branch has acked or handed the message on, so the sender-key
         * block at the end does not ack it a second time.
         */
        private boolean ackPending;

        DecryptCallback(Clock keystore,
                MessageWorker sessioncipher,
                ChatStore chatstore,
                AppConfig2 identitymanager,
                AppComponent protocolstore,
                AppInfo fieldstatslogger,
                ChatRepository contactstore,
                JidResolver messagesender,
                ConnectionSession receiptSender,
                MessageAcker retryManager,
                JobQueue prekeystore,
                StringResources stringResources,
                ContactStore senderkeystore,
                MessageSender messageSenderQueue,
                PaymentsManager paymentsManager,
                ContactChangeNotifier mediaStore,
                com.NorviLin.data.MessageStore messageStore,
                com.NorviLin.data.MessageStore messageDao, AxolotlStore axolotlStore, NameCertStore nameCertStore,
                PaymentTransactionStore mediaDownloadStore,
                PaymentTransactionStore paymentTransactionStore,
                PaymentConnectivityManager paymentHandler,
                IncomingMessage incomingMessage,
                org.whispersystems.libsignal.SignalProtocolAddress address,
                MessageReceiveEvent receiveEvent,
                boolean sendRetry) {
            clock = keystore;
            messageWorker = sessioncipher;
            this.chatStore = chatstore;
            appConfig = identitymanager;
            appComponent = protocolstore;
            appInfo = fieldstatslogger;
            contactStore = contactstore;
            jidResolver = messagesender;
            connectionSession = receiptSender;
            this.retryManager = retryManager;
            jobQueue = prekeystore;
            this.stringResources = stringResources;
            senderKeyStore = senderkeystore;
            this.messageSenderQueue = messageSenderQueue;
            this.paymentsManager = paymentsManager;
            this.mediaStore = mediaStore;
            this.messageStore = messageStore;
            this.messageDao = messageDao;
            this.axolotlStore = axolotlStore;
            this.nameCertStore = nameCertStore;
            this.mediaDownloadStore = mediaDownloadStore;
            this.paymentTransactionStore = paymentTransactionStore;
            this.paymentHandler = paymentHandler;
            this.incomingMessage = incomingMessage;
            this.address = address;
            this.receiveEvent = receiveEvent;
            sendAck = sendRetry;
            ackPending = true;
        }

        /**
         * Rejection checks run in order: unpadding, protobuf parse, unknown-tag count, then
         * MediaUtils.isValid; each failure acks when sendAck is set and returns before
         * verified-name or content handling.
         */
        @Override
        public void handlePlaintext(byte abyte0[]) {
            // unpad also receives the event; a null result is rejected without this method
            // changing success or failureReason.
            byte[] plaintext = MediaUtils.unpad(abyte0, receiveEvent);
            ActionMessage.CallProto callproto;

            if (plaintext == null) {
                if (sendAck) {
                    retryManager.ack(incomingMessage);
                }
                Log.w((new StringBuilder()).append("axolotl derived invalid plaintext; message.key=").append(incomingMessage.key).toString());
                return;
            }

            try {
                callproto = ActionMessage.CallProto.parseFrom(plaintext);
            }
            catch (com.google.c.n n) {
                Log.w((new StringBuilder()).append("axolotl derived plaintext does not represent valid protocol buffer; message.key=").append(incomingMessage.key).toString(), n);
                if (sendAck) {
                    retryManager.ack(incomingMessage);
                }
                receiveEvent.success = false;
                receiveEvent.failureReason = 11;
                return;
            }

            // Both counts come from the parsed proto and steer later branches: two or more unknown
            // tags reject the message, exactly one sends a single-type message down the raw path.
            int messageTypes = MediaUtils.countMessageTypes(callproto);
            int unknownTags = MediaUtils.countUnknownTags(callproto);

            if (unknownTags >= 2) {
                Log.w((new StringBuilder()).append("axolotl received several unknown tags; message.key=").append(incomingMessage.key).append(" numUnknownTags=").append(unknownTags).toString());
                if (sendAck) {
                    retryManager.ackWithError(incomingMessage, "unknown-tags", null);
                }
                receiveEvent.success = false;
                receiveEvent.failureReason = 18;
                return;
            }

            // isValid is checked against the counted message types; a rejection sets reason 12.
            if (MediaUtils.isValid(callproto, messageTypes) == false) {
                Log.w((new StringBuilder()).append("axolotl received an invalid protobuf; message.key=").append(incomingMessage.key).append(" messageTypes=").append(messageTypes).toString());
                if (sendAck) {
                    retryManager.ack(incomingMessage);
                }
                receiveEvent.success = false;
                receiveEvent.failureReason = 12;
                return;
            }

            // peerJid names the sender: the chat itself for one-to-one messages, the resolved
            // remoteResource for groups, broadcasts and statuses.
            Jid peerJid = incomingMessage.remoteJid;

            if (JidUtils.isGroup(incomingMessage.remoteJid) || JidUtils.isBroadcastOrStatus(incomingMessage.remoteJid)) {
                peerJid = jidResolver.getJid(incomingMessage.remoteResource);
            }

            // Holds the sender's previously known verified level, or -1 when no verified-level
            // update should be written to stored messages later.
            int peerPhoneLatestKnownSerial = -1;
            boolean vnameListUpdated = false;
            boolean vnameNotificationsUpdated = false;
            // if message has vname info
            if (incomingMessage.verifiedNameSerial != null)
            {
                // The certificate store is loaded for the sender before its serial is compared.
                nameCertStore.load(peerJid.user);
                VerifiedNameEntry vnameEntry = nameCertStore.getEntry(peerJid.user);
                // Three cases: a stored entry with a different serial keeps its old level, is
                // removed and needs a new certificate; a stored entry with the same serial just
                // keeps its level; no entry starts at level 0 and needs a certificate.
                if (vnameEntry != null && vnameEntry.serial != incomingMessage.verifiedNameSerial.longValue()) {
                    Log.w((new StringBuilder()).append("verified name serial changed; jid=").append(peerJid).append(" ").append(vnameEntry.serial).append(" -> ").append(incomingMessage.verifiedNameSerial).toString());
                    peerPhoneLatestKnownSerial = vnameEntry.verifiedLevel;
                    nameCertStore.remove(peerJid.user);
                    vnameListUpdated = true;
                } else if (vnameEntry != null) {
                    peerPhoneLatestKnownSerial = vnameEntry.verifiedLevel;
                } else {
                    peerPhoneLatestKnownSerial = 0;
                    vnameListUpdated = true;
                }

                // A certificate sent with the message is used when one is needed; if saving
                // succeeds the fetch job below is not queued and the old level resets to 0. When
                // no certificate is needed or none came with the message, the stored level is
                // updated if it differs. If saving fails, nothing else changes here and the fetch
                // job is still queued.
                if (vnameListUpdated && incomingMessage.verifiedNameCertificate != null)
                {
                    if (nameCertStore.saveCertificate(peerJid.user, incomingMessage.verifiedNameCertificate, incomingMessage.verifiedLevel)) {
                        appInfo.execute(new VerifiedNameCertificateTask(this, peerJid));
                        vnameNotificationsUpdated = true;
                        vnameListUpdated = false;
                        peerPhoneLatestKnownSerial = 0;
                    }
                }
                else if (peerPhoneLatestKnownSerial != incomingMessage.verifiedLevel)
                {
                    // For example, no stored entry and no certificate on a message with level 2:
                    // the old level 0 differs from 2, so level 2 is stored, a change notification
                    // is posted and GetVNameCertificateJob is still queued.
                    nameCertStore.setVerifiedLevel(peerJid.user, incomingMessage.verifiedLevel);
                    vnameNotificationsUpdated = true;
                }

                // Listeners hear of the change on messageWorker; the job below runs only while a
                // certificate is still missing.
                if (vnameNotificationsUpdated)
                {
                    messageWorker.post(new VerifiedNameChangeNotifier(this, peerJid));
                }

                if (vnameListUpdated)
                {
                    jobQueue.add(new GetVNameCertificateJob(peerJid.user));
                }
            } else {
                // A message without a serial from a contact that has a verified name clears the
                // stored certificate, and the old level is kept for the later
                // updateVerifiedLevelForJid calls.
                com.NorviLin.data.ChatEntry2 chatEntry = senderKeyStore.getContact(peerJid);
                if (chatEntry != null && chatEntry.hasVerifiedName())
                {
                    peerPhoneLatestKnownSerial = chatEntry.verifiedLevel;
                    Log.w((new StringBuilder()).append("verified name serial not present on message, clearing state; jid=").append(peerJid).toString());
                    nameCertStore.remove(peerJid.user);
                }
            }

            // Protocol messages are processed with the optional key index list and its hash,
            // either of which may be null, and are acked here when sendAck is set.
            if (callproto.hasProtocolMessage()) {
                receiveEvent.mediaType = 7;
                String keyIndexListHash = null;
                String rawKeyIndexList = null;

                if (callproto.getProtocolMessage().hasKeyIndexListHash()) {
                    keyIndexListHash = callproto.getProtocolMessage().keyIndexListHash;
                }

                if (callproto.getProtocolMessage().hasKeyIndexList()) {
                    rawKeyIndexList = callproto.getProtocolMessage().keyIndexList;
                }

                ProtocolMessageProcessor.process(appComponent.context, messageWorker, chatStore, contactStore, connectionSession, senderKeyStore, messageStore, incomingMessage.remoteJid, rawKeyIndexList, keyIndexListHash);

                if (sendAck) {
                    retryManager.ack(incomingMessage);
                    ackPending = false;
                }
            }
            else if (messageTypes == 1 && incomingMessage.hasFlag(32) && incomingMessage.getEditVersion() == 0) {
                // Single-type messages with flag 32 and edit version 0 either carry an HSM to
                // rehydrate or are stored through toMessage((byte) 19).
                if (callproto.hasHsm()) {
                    try {
                        rehydrateHsmMessage(callproto);
                        if (peerPhoneLatestKnownSerial != -1) {
                            messageStore.updateVerifiedLevelForJid(peerJid, peerPhoneLatestKnownSerial, incomingMessage.verifiedLevel);
                        }
                    }
                    catch (MediaException exception) {
                        receiveEvent.success = false;
                        receiveEvent.failureReason = exception.e2eFailureReason;
                        if (sendAck) {
                            retryManager.ack(incomingMessage);
                            ackPending = false;
                        }
                    }
                }
                else {
                    Message2 message = incomingMessage.toMessage((byte)19);
                    if (messageStore.addMessage(message)) {
                        connectionSession.onMessageReceived(incomingMessage.remoteJid);
                    }
                    if (peerPhoneLatestKnownSerial != -1) {
                        messageStore.updateVerifiedLevelForJid(peerJid, peerPhoneLatestKnownSerial, incomingMessage.verifiedLevel);
                    }
                    // The permanent-failure receipt job is queued only when the stored message's
                    // type is 19; any other type is just logged.
                    if (message.mediaType != 19) {
                        Log.i((new StringBuilder()).append("skipping permanent failure receipt due to wrong type. type=").append((int) message.mediaType).append(" key=").append(message.key).toString());
                    }
                    else {
                        retryManager.jobQueue.add(new SendPermanentFailureReceiptJob(Preconditions.checkNotNull(message.key.remoteJid), message.remoteResource, message.key.id));
                    }
                }
            }
            else
            if (messageTypes == 1) {
                // General single-type path; each inner route either yields a Message2 or leaves
                // message null, and null means nothing further is stored here.
                try {
                    Message2 message = null;

                    // Exactly one unknown tag (two or more were rejected earlier) stores the whole
                    // plaintext as a raw message of type 2.
                    if (unknownTags > 0) {
                        message = MediaUtils.createRawMessage(incomingMessage, plaintext, 2);
                    }
                    else
                    if (callproto.hasHsm()) {
                        // HSM content is handed to a job by rehydrateHsmMessage, leaving message
                        // null.
                        rehydrateHsmMessage(callproto);
                    }
                    else {
                        message = MediaUtils.parseMessage(this.appConfig, this.jidResolver, this.paymentsManager, callproto,
                                incomingMessage, true, false, false);
                        // Payment data on the parsed message is stored through mediaDownloadStore
                        // before any other payment handling.
                        if (message.paymentData != null)
                        {
                            mediaDownloadStore.store(message.paymentData);
                        }

                        // With payments disabled, a payment message whose paymentInfo type is 2
                        // switches payments off on the session and requests server props, unless
                        // propsRequested is already set; that flag is read under the connectivity
                        // manager's lock.
                        if (!this.paymentsManager.isPaymentsEnabled())
                        {
                            PaymentConnectivityManager paymentConnectivityManager2 = this.paymentHandler;
                            boolean propsRequested;
                            synchronized (paymentConnectivityManager2) {
                                propsRequested = paymentConnectivityManager2.propsRequested;
                            }
                            if (!propsRequested && this.incomingMessage.paymentInfo != null && this.incomingMessage.paymentInfo.type == 2) {
                                Log.i((new StringBuilder()).append("PAY: received payment message with payments not enabled: ").append(this.incomingMessage.key).append(" ").append(this.incomingMessage.paymentInfo.requestDetails).append("; getting server props").toString());
                                this.connectionSession.setPaymentsEnabled(false);
                                this.paymentHandler.requestServerProps();
                            }
                        }

                        // A transaction with status 5 is never merged. Otherwise the stored
                        // transaction with the same id is updated only if it belongs to this
                        // message and isUpdatedBy accepts the new one; if not, the incoming
                        // transactionId is cleared. A match that passes both checks posts a
                        // PaymentTransactionUpdater on messageWorker.
                        if (message.paymentTransaction != null)
                        {
                            PaymentTransactionStore paymentStore = this.mediaDownloadStore;
                            Preconditions.checkNotNull(message.paymentTransaction);
                            boolean transactionUpdated;
                            if (message.paymentTransaction.status == 5) {
                                transactionUpdated = false;
                            }
                            else {
                                PaymentTransaction transaction = message.paymentTransaction;
                                PaymentTransaction payment = paymentStore.getTransaction(null, transaction.transactionId);
                                if (payment != null && payment.belongsTo(message) && payment.isUpdatedBy(transaction)) {
                                    transactionUpdated = true;
                                }
                                else {
                                    message.paymentTransaction.transactionId = null;
                                    transactionUpdated = false;
                                }
                            }

                            if (transactionUpdated)
                            {
                                PaymentTransaction transaction = message.paymentTransaction;
                                this.messageWorker.post(new PaymentTransactionUpdater(this, transaction));
                            }
                        }
                        // Text messages are checked together with their question field; a failed
                        // check drops the message, so it is neither stored nor acked here.
                        if (message instanceof TextMessage)
                        {
                            String question;
                            question = ((TextMessage)message).question;
                            if (!messageStore.validateMessage(message, question))
                            {
                                message = null;
                            }
                        }

                    }

                    if (message != null) {
                        // An EditMessage with edit version 7 goes to GB.handleRevoke, and
                        // ackPending is cleared without an ack in this method.
                        if (message instanceof EditMessage && message.editVersion == 7) {
                            GB.handleRevoke(this, this.messageDao, message, true);
                            ackPending = false;
                        }
                        else
                        if (message.mediaType == 24) {
                            // Type 24 messages are stored without onMessageReceived or an event
                            // media type, then acked.
                            messageStore.addMessage(message);
                            if (sendAck) {
                                retryManager.ack(incomingMessage);
                                ackPending = false;
                            }
                        }
                        else {
                            // Only edit version 0 is stored normally: the event gets the message's
                            // media type, listeners are told of the message if it was added, and
                            // ackPending is cleared without an explicit ack here.
                            if (message.editVersion == 0) {
                                receiveEvent.mediaType = MessageStatsReporter.getMediaType(message);
                                if (messageStore.addMessage(message)) {
                                    connectionSession.onMessageReceived(message.key.remoteJid);
                                }
                                if (peerPhoneLatestKnownSerial != -1) {
                                    // Stored messages from this sender have their verified level
                                    // moved from the old level to the level carried on the parsed
                                    // message.
                                    messageStore.updateVerifiedLevelForJid(peerJid, peerPhoneLatestKnownSerial, message.verifiedLevel);
                                }
                                ackPending = false;
                            }
                            else {
                                // Any other edit version is rejected with reason 19 and acked
                                // through ackMessage with the parsed message rather than ack with
                                // the incoming one.
                                Log.e((new StringBuilder()).append("msgrecv/invalid-edit-version edit=").append(message.editVersion).append(", type=").append((int) message.mediaType).append(", id=").append(message.key.id).toString());
                                receiveEvent.success = false;
                                receiveEvent.failureReason = 19;

                                if (sendAck) {
                                    retryManager.ackMessage(message);
                                    ackPending = false;
                                }
                            }
                        }
                    }
                }
                catch (MediaException exception) {
                    // A MediaException from parsing or HSM validation supplies its own failure
                    // reason to the event.
                    receiveEvent.success = false;
                    receiveEvent.failureReason = exception.e2eFailureReason;

                    if (sendAck) {
                        retryManager.ack(incomingMessage);
                        ackPending = false;
                    }
                }
            }

            // Sender-key distribution is applied after, and independently of, the content
            // branches, so it still runs when a content branch failed with MediaException.
            if (callproto.hasSenderKeyDistribution()) {
                Log.i((new StringBuilder()).append("axolotl received sender key distribution message; message.key=").append(incomingMessage.key).toString());
                ActionMessage.CallProto.SenderKeyDistribution skdm = callproto.getSenderKeyDistribution();
                if (skdm.hasGroupId() && skdm.hasDistributionMessage()) {
                    // For group chats the distribution's group id must equal the chat's user part;
                    // for other chats it is accepted as it is.
                    if (JidUtils.isGroup(incomingMessage.remoteJid) && !incomingMessage.remoteJid.user.equals(skdm.groupId)) {
                        Log.w((new StringBuilder()).append("group id on message and group id in ciphertext do not match; message.key=").append(incomingMessage.key).toString());
                    }
                    else {
                        org.whispersystems.a.c.d groupSessionBuilder = new org.whispersystems.a.c.d(axolotlStore.senderKeyStore);
                        // The record is keyed by the group id carried in the distribution and the
                        // sender address this callback was built with.
                        org.whispersystems.libsignal.groups.SenderKeyName senderkey =  new org.whispersystems.libsignal.groups.SenderKeyName(skdm.groupId, address);

                        try {
                            org.whispersystems.libsignal.protocol.SenderKeyDistributionMessage skdmessage = new org.whispersystems.libsignal.protocol.SenderKeyDistributionMessage(skdm.distributionMessage.c());
                            // The record is read, extended and written back while holding the lock
                            // on org.whispersystems.a.c.c.a, so other code synchronizing on that
                            // object sees no partial update.
                            synchronized(org.whispersystems.a.c.c.a) {
                                org.whispersystems.a.c.b.d senderKeyRecord = groupSessionBuilder.a.a(senderkey);
                                // The new entry goes to the front and the last one is dropped once
                                // more than five are held; starting from five entries, adding a
                                // sixth removes the last, leaving five.
                                senderKeyRecord.a.addFirst(new org.whispersystems.a.c.b.e(skdmessage.getId(), skdmessage.getIteration(), skdmessage.getChainKey(), skdmessage.getSignatureKey()));
                                if(senderKeyRecord.a.size() > 5)
                                    senderKeyRecord.a.removeLast();
                                groupSessionBuilder.a.a(senderkey, senderKeyRecord);
                            }
                        }
                        catch (org.whispersystems.libsignal.InvalidMessageException e) {
                            Log.w((new StringBuilder()).append("axolotl received invalid sender key distribution message; message.key=").append(incomingMessage.key).toString(), e);
                        }
                        catch (org.whispersystems.libsignal.LegacyMessageException e) {
                            Log.w((new StringBuilder()).append("axolotl received legacy sender key distribution message; message.key=").append(incomingMessage.key).toString(), e);
                        }
                    }
                }
                else {
                    Log.w((new StringBuilder()).append("axolotl received incomplete sender key distribution message; message.key=").append(incomingMessage.key).toString());
                }
                // A message still waiting for its ack, for example when no content branch above
                // cleared ackPending, is acked here.
                if (sendAck && ackPending) {
                    retryManager.ack(incomingMessage);
                }
            }
        }

        /**
         * Queues a RehydrateHsmJob for edit version 0 after MediaUtils.validateHsm accepts the
         * proto; a MediaException from validation propagates to the caller's catch. The job
         * receives the message id, chat, sender, send time, verified-name serial and level, and an
         * expiry computed from the injected clock. Other edit versions are rejected with reason 19
         * and acked when sendAck is set.
         */
        private void rehydrateHsmMessage(ActionMessage.CallProto callproto) throws MediaException {
            if (incomingMessage.getEditVersion() == 0) {
                // mediaType 1 is recorded before validation, so it stays on the event even if
                // validation throws.
                receiveEvent.mediaType = 1;

                MediaUtils.validateHsm(callproto, incomingMessage.key);

                // sendTime is unboxed with longValue below, so it must be non-null on this path.
                long currentTime = clock.currentTime();

                // the job expires one day from now
                jobQueue.add(new RehydrateHsmJob(stringResources, callproto, incomingMessage.id,
                        Preconditions.checkNotNull(incomingMessage.remoteJid), incomingMessage.remoteResource,
                        incomingMessage.sendTime.longValue(), currentTime + 0x5265c00L, incomingMessage.verifiedNameSerial, incomingMessage.verifiedLevel, null));

                // ackPending is cleared without an ack, so the sender-key block at the end will
                // not ack this message either.
                ackPending = false;
            }
            else {
                Object messageId = incomingMessage.id;
                int editVersion = incomingMessage.getEditVersion();
                Log.e((new StringBuilder()).append("msgrecv/invalid-edit-version edit=").append(editVersion).append(", type=hsm, id=").append(messageId).toString());
                receiveEvent.success = false;
                receiveEvent.failureReason = 19;
                if (sendAck) {
                    retryManager.ack(incomingMessage);
                    ackPending = false;
                }
            }
        }

    }

}
