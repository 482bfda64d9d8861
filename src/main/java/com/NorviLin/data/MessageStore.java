/*
 * Persists chat messages in the SQLite messages table and keeps the data attached to each message
 * in step: chat-list rows and their in-memory ChatInfo, the status list, frequents, full-text,
 * link, mention, product, thumbnail, sidecar and call-log rows, media file references and payment
 * transactions. A new message goes from addMessage or insertMessage through dispatchAddMessage to
 * the sender. It is then stored by addMessageAndNotify, addMessageInternal, insertMessageRecord
 * and insertMessageIntoChat in one transaction, and the outcome is posted to MessageDispatcher's
 * handlers as what-codes. Deletion runs per message, per chat job (in batches or in one pass) or
 * for the whole store, and releases files through MediaFileManager. Most database work takes the
 * shared read lock from DatabaseLocks, and the message cache, ChatStore, StatusStore and frequents
 * are changed alongside their rows, so any change must keep cache and table consistent.
 */
package com.NorviLin.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.NorviLin.AppConfig;
import com.NorviLin.AppConfig2;
import com.NorviLin.Conversation;
import com.NorviLin.EventLog;
import com.NorviLin.GroupParticipants;
import com.NorviLin.GroupParticipantsStore;
import com.NorviLin.MediaFileManager;
import com.NorviLin.core.MediaStorage;
import com.NorviLin.MessageAcker;
import com.NorviLin.MessageStatsReporter;
import com.NorviLin.MessageStoreHelper;
import com.NorviLin.MessageWorker;
import com.NorviLin.ReadReceiptsHelper;
import com.NorviLin.UnseenRules;
import com.NorviLin.core.Clock;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.locale.LocaleManager;
import com.NorviLin.data.db.Database;
import com.NorviLin.data.payments.PaymentCounterparty;
import com.NorviLin.data.payments.PaymentStore;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidFactory;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.MessageSender;
import com.NorviLin.payments.PaymentRequestUpdatedTask;
import com.NorviLin.payments.PaymentPreferences;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.payments.PaymentsNotifier;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.MessageColumns;
import com.NorviLin.protocol.MessageFactory;
import com.NorviLin.protocol.MessageStatus;
import com.NorviLin.protocol.Sidecar;
import com.NorviLin.protocol.Thumbnail;
import com.NorviLin.protocol.media.MessageCreator;
import com.NorviLin.protocol.media.CallMessage;
import com.NorviLin.protocol.media.ImageMessage;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.MissedCallMessage;
import com.NorviLin.protocol.message.MultiMentionMessage;
import com.NorviLin.protocol.media.CancelledRequestMessage;
import com.NorviLin.protocol.media.DeclinedRequestMessage;
import com.NorviLin.protocol.media.ProductMessage;
import com.NorviLin.protocol.message.SystemMessage;
import com.NorviLin.protocol.media.TextMessage;
import com.NorviLin.protocol.media.VideoMessage;
import com.lanvedor.MediaData;
import com.lanvedor.fieldstats.FieldStats;
import com.lanvedor.media.download.DownloadManager;
import com.lanvedor.fieldstats.events.StatusFromUnknownEvent;
import com.lanvedor.util.CacheFileUtils;
import com.lanvedor.util.LinkExtractor;
import com.lanvedor.util.ListJoiner;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.Stopwatch;
import com.lanvedor.util.TextCompat;
import com.lanvedor.util.TextNormalizer;
import com.lanvedor.util.TextScorer;
import com.lanvedor.util.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Singleton whose one instance getInstance builds from the other components' singletons. Its
 * public fields hand several collaborators straight to other classes in the package: chatStore,
 * mediaStorage, notifier, messageLoader, frequents, handler, pendingMessages, databaseHelper, db
 * and readLock.
 */
public class MessageStore {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object: a
     * thread that reads a non-null value also sees every field the constructor assigned.
     */
    private static volatile MessageStore instance;
    private final AppComponent appComponent;
    private final Clock clock;
    private final MessageWorker messageWorker;
    /**
     * Used only for getRowId. insertMessageRecord calls it for the chat jid, the remote resource,
     * a product's business owner and each mentioned jid. Only the product row keeps the returned
     * row id; the other calls discard it.
     */
    private final JidStore jidRowIdStore;
    /**
     * Writes chat rows in two forms. Most call sites here follow one pattern: when
     * isNewSchemaReady is false only the legacy write runs; otherwise the new-schema write runs
     * first and the legacy write runs only if that succeeded.
     */
    private final ChatListWriter chatListWriter;
    private final AppConfig2 appConfig2;
    public final ChatStore chatStore;
    public final MediaStorage mediaStorage;
    private final JidFactory jidFactory;
    private final ChatMessageIndex messageIndex;
    /**
     * Scores incoming text. When isEnabled is true, insertMessageIntoChat adds the score into the
     * gen value of the sender's ChatInfo.
     */
    private final TextScorer analyzer;
    private final SpamManager spamManager;
    final StatusStore statusStore;
    private final CallLogStore callLogStore;
    final MessageStoreHelper messageStoreHelper;
    private final PaymentStore paymentStore;
    private final MessageAcker messageAcker;
    private final ContactStore contactStore;
    /**
     * Receives results as android.os.Message what-codes on its messageHandler, chatHandler and
     * deletionHandler, and as notifyChanged calls with a change code such as 5, 16 or -1.
     */
    public final MessageDispatcher notifier;
    private final MessageStatsReporter statsReporter;
    private final com.NorviLin.core.AppConfig systemServices;
    private final LocaleManager localeManager;
    private final MessageStatementBinder statementBinder;
    private final MessageFactory messageFactory;
    private final FtsManager ftsManager;
    private final ContactBlocker contactBlocker;
    private final LinkIndexer linkIndexer;
    final MessageSender messageSender;
    private final ReadReceiptsHelper readReceipts;
    private final FieldStats fieldStats;
    private final AbTestConfig preferences;
    private final MessageStatements statements;
    private final MentionStore mentionStore;
    public final MessageLoader messageLoader;
    private final DiskErrorHandler diskErrorHandler;
    private final MissedCallLogStore missedCallLogStore;
    /**
     * Holds the keyed cache and the pending map. Deletions call evict or evictChat before they
     * touch rows, so the cache drops messages that are being removed.
     */
    private final MessageCacheHolder messageCache;
    private final SidecarStore sidecarStore;
    private final VerifiedNameManager verifiedNameManager;
    private final ChatDeletionManager deletionManager;
    public final FrequentsStore frequents;
    private final MessageQueries messageQueries;
    final EventLog eventLog;
    final PaymentPreferences paymentSettings;
    private final PlaintextDisabledHelper plaintextHelper;
    private final ThumbnailStore thumbnailStore;
    /**
     * addMessageInternal appends each message that carries an addedListener here, under the list's
     * own monitor.
     */
    private final PendingMessageList pendingList;
    private final MessageSideTables sideTables;
    final PaymentTransactionStore paymentTransactionStore;
    /**
     * The same object as paymentTransactionStore, because the constructor assigns both fields from
     * one argument.
     */
    final PaymentTransactionStore paymentRequestStore;
    final GroupParticipantsStore groupParticipantsStore;
    /**
     * The same object as groupParticipantsStore, assigned together with it in the constructor.
     */
    final GroupParticipantsStore groupManager;
    private final MediaFileManager mediaFiles;
    private final DatabaseCorruptionHandler corruptionHandler;
    private final PaymentsNotifier paymentsNotifier;
    final PaymentsManager paymentsManager;
    /**
     * Created by HandlerFactory in the constructor. The post and update methods queue their task
     * objects on it instead of running the work on the caller's thread.
     */
    public final Handler handler;
    /**
     * The keyed cache taken from messageCache. addMessageInternal puts each successfully stored
     * message into it under its key.
     */
    private final MessageCache keyedCache;
    /**
     * Own messages stored with a status that MessageStatus ranks below 4, keyed by message key.
     * addMessageAndNotify fills it, postReceiptWithDelay removes one entry and deleteAllMessages
     * clears it.
     */
    public final Map<MessageKey, Message2> pendingMessages;
    public final DatabaseHelper databaseHelper;
    /**
     * Alias of databaseHelper; both come from the same DatabaseLocks helper.
     */
    public final DatabaseHelper db;
    final ReceiptStore receiptStore;
    /**
     * Read side of the lock owned by DatabaseLocks. Methods here take it around reads and writes
     * alike, so any holder of the write side is shut out while they run. ReentrantReadWriteLock
     * lets a thread take a read lock again while already holding one, so nested calls such as
     * addMessageAndNotify into addMessageInternal, or deleteAllMessages into
     * addPlaintextDisabledMessage, can lock it again.
     */
    public final ReentrantReadWriteLock.ReadLock readLock;
    /** Set when the server reported a server-side (5xx) error. */
    public volatile boolean serverError;

    /**
     * Takes every collaborator as an argument, so getInstance is the one place that looks the
     * singletons up. Being private, the constructor can be reached only through getInstance.
     */
    private MessageStore(AppComponent appComponent, Clock clock,
            MessageWorker messageWorker, JidStore jidRowIdStore,
            ChatListWriter chatListWriter, AppConfig2 appConfig2,
            ChatStore chatStore, MediaStorage mediaStorage,
            JidFactory jidFactory, ChatMessageIndex messageIndex,
            TextScorer analyzer, SpamManager spamManager,
            StatusStore statusStore, CallLogStore callLogStore,
            MessageStoreHelper messageStoreHelper, PaymentStore paymentStore,
            MessageAcker messageAcker, ContactStore contactStore,
            MessageDispatcher notifier, MessageStatsReporter statsReporter,
            com.NorviLin.core.AppConfig systemServices, LocaleManager localeManager,
            MessageStatementBinder statementBinder, MessageFactory messageFactory,
            FtsManager ftsManager, ContactBlocker contactBlocker,
            LinkIndexer linkIndexer, MessageSender messageSender,
            ReadReceiptsHelper readReceipts, FieldStats fieldStats,
            AbTestConfig preferences, MessageStatements statements,
            MentionStore mentionStore, HandlerFactory handlerFactory,
            MessageLoader messageLoader, DiskErrorHandler diskErrorHandler,
            MissedCallLogStore missedCallLogStore, MessageCacheHolder messageCache,
            DatabaseLocks databaseManager, SidecarStore sidecarStore,
            VerifiedNameManager verifiedNameManager, ChatDeletionManager deletionManager,
            FrequentsStore frequents, MessageQueries messageQueries,
            EventLog eventLog, PaymentPreferences paymentSettings,
            PlaintextDisabledHelper plaintextHelper, ThumbnailStore thumbnailStore,
            PendingMessageList pendingList, MessageSideTables sideTables,
            PaymentTransactionStore paymentTransactionStore,
            GroupParticipantsStore groupParticipantsStore, MediaFileManager mediaFiles,
            DatabaseCorruptionHandler corruptionHandler, PaymentsNotifier paymentsNotifier, ReceiptStore receiptStore, PaymentsManager paymentsManager) {
        this.appComponent = appComponent;
        this.clock = clock;
        this.messageWorker = messageWorker;
        this.jidRowIdStore = jidRowIdStore;
        this.chatListWriter = chatListWriter;
        this.appConfig2 = appConfig2;
        this.chatStore = chatStore;
        this.mediaStorage = mediaStorage;
        this.jidFactory = jidFactory;
        this.messageIndex = messageIndex;
        this.analyzer = analyzer;
        this.spamManager = spamManager;
        this.statusStore = statusStore;
        this.callLogStore = callLogStore;
        this.messageStoreHelper = messageStoreHelper;
        this.paymentStore = paymentStore;
        this.messageAcker = messageAcker;
        this.contactStore = contactStore;
        this.notifier = notifier;
        this.statsReporter = statsReporter;
        this.systemServices = systemServices;
        this.localeManager = localeManager;
        this.statementBinder = statementBinder;
        this.messageFactory = messageFactory;
        this.ftsManager = ftsManager;
        this.contactBlocker = contactBlocker;
        this.linkIndexer = linkIndexer;
        this.messageSender = messageSender;
        this.readReceipts = readReceipts;
        this.fieldStats = fieldStats;
        this.preferences = preferences;
        this.statements = statements;
        this.mentionStore = mentionStore;
        this.messageLoader = messageLoader;
        this.diskErrorHandler = diskErrorHandler;
        this.missedCallLogStore = missedCallLogStore;
        this.messageCache = messageCache;
        this.sidecarStore = sidecarStore;
        this.verifiedNameManager = verifiedNameManager;
        this.deletionManager = deletionManager;
        this.frequents = frequents;
        this.messageQueries = messageQueries;
        this.eventLog = eventLog;
        this.paymentSettings = paymentSettings;
        this.plaintextHelper = plaintextHelper;
        this.thumbnailStore = thumbnailStore;
        this.pendingList = pendingList;
        this.sideTables = sideTables;
        // One argument fills two field names here, and the next line does the same for the group
        // participants store, so either name reaches the same object.
        this.paymentTransactionStore = this.paymentRequestStore = paymentTransactionStore;
        this.groupParticipantsStore = this.groupManager = groupParticipantsStore;
        this.mediaFiles = mediaFiles;
        this.corruptionHandler = corruptionHandler;
        this.paymentsNotifier = paymentsNotifier;
        // The handler is not passed in; each MessageStore gets its own from the factory.
        this.handler = handlerFactory.createHandler();
        // keyedCache and pendingMessages refer to the holder's own objects, so a change made
        // through the holder and a change made through these fields land in the same collections.
        this.keyedCache = messageCache.keyedCache;
        this.pendingMessages = messageCache.pendingMessages;
        // The helper and the read lock come from the same DatabaseLocks, which pairs the database
        // with the lock this class takes around it.
        this.databaseHelper = this.db = databaseManager.helper;
        this.receiptStore = receiptStore;
        this.paymentsManager = paymentsManager;
        this.readLock = databaseManager.lock.readLock();
    }

    /**
     * Removes one message row and keeps its side data in step, inside a single transaction on the
     * main database: media files, thumbnail, call logs, and either the chat row or the status
     * list. It returns the new mod tag written to the chat when updateModTag is true and a
     * ChatInfo exists for a non-status jid, and 0 otherwise. deleteFiles goes to deleteMediaFile,
     * and regenerateStatus chooses how a status entry is recomputed.
     */
    public final int deleteMessage(Message2 message, boolean deleteFiles, boolean updateModTag, boolean regenerateStatus) {
        this.readLock.lock();
        try {
            // Eviction and the deleting flag come before any database work, so the cache stops
            // serving the message and the object itself shows the deletion even if a later step
            // fails.
            this.messageCache.evict(message.key);
            message.deleting = true;
            int result = 0;
            Database database = null;
            try {
                database = this.databaseHelper.getWritableDatabase();
                // The shared prepared statements are readied before the transaction begins.
                this.statements.prepare();
                database.beginTransaction();
                // The message's own file is released before its row goes, and so is the quoted
                // message's file when the quote has media type 20. Both go through
                // deleteMediaFile, which for some media types deletes files whatever deleteFiles
                // says.
                if (MessageColumns.isMediaType(message.mediaType)) {
                    deleteMediaFile((MediaMessage) message, deleteFiles);
                }
                if (message.quoted != null && message.quoted.mediaType == 20) {
                    deleteMediaFile((MediaMessage) message.quoted, deleteFiles);
                }
                // When no row matched, all side data is left alone. The transaction is still
                // marked successful and the method returns 0.
                if (database.delete("messages", "_id=?", new String[]{Long.toString(message.rowId)}) <= 0) {
                    Log.w("msgstore/deletemsg/nothing-deleted " + message.key);
                } else {
                    // Thumbnail, call-log, chat and status data are touched only after a row was
                    // really removed.
                    this.thumbnailStore.deleteForMessage(message);
                    // Regular chats update call logs and the chat list, while messages in the
                    // status broadcast update the status list instead.
                    if (!JidUtils.isStatus(message.key.jid)) {
                        // Call logs are changed through the call-log store's own helper, lock and
                        // transaction. Participant rows are deleted first because their delete
                        // finds its rows through call_logs by message_row_id, and once the
                        // call_logs rows are gone that subquery matches nothing.
                        if (message instanceof CallMessage) {
                            CallLogStore callLogStore = this.callLogStore;
                            CallMessage callLogMessage = (CallMessage) message;
                            callLogStore.lock.lock();
                            try {
                                Database callLogDatabase = null;
                                try {
                                    callLogDatabase = callLogStore.databaseHelper.getWritableDatabase();
                                    callLogDatabase.beginTransaction();
                                    int participantCount = callLogDatabase.delete("call_log_participant",
                                            "call_logs_row_id in (SELECT _id FROM call_logs WHERE message_row_id=?)",
                                            new String[]{Long.toString(callLogMessage.rowId)});
                                    int count = callLogDatabase.delete("call_logs", "message_row_id=?",
                                            new String[]{Long.toString(callLogMessage.rowId)});
                                    Log.i("CallLogStore/deleteMessageCallLog/message.key=" + callLogMessage.key
                                            + "; count=" + count + "; participantCount=" + participantCount);
                                    callLogDatabase.setTransactionSuccessful();
                                } catch (SQLiteDatabaseCorruptException e) {
                                    Log.e("CallLogStore/deleteMessageCallLog", e);
                                    throw e;
                                } finally {
                                    if (callLogDatabase != null && callLogDatabase.inTransaction()) {
                                        callLogDatabase.endTransaction();
                                    }
                                }
                            } finally {
                                callLogStore.lock.unlock();
                            }
                        } else if (message instanceof MissedCallMessage) {
                            // Missed calls get the same two-step delete in their own tables under
                            // the missed-call store's lock.
                            MissedCallLogStore missedCallLogStore = this.missedCallLogStore;
                            MissedCallMessage missedCallMessage = (MissedCallMessage) message;
                            missedCallLogStore.lock.lock();
                            try {
                                Database missedCallDatabase = null;
                                try {
                                    missedCallDatabase = missedCallLogStore.databaseHelper.getWritableDatabase();
                                    missedCallDatabase.beginTransaction();
                                    int participantCount = missedCallDatabase.delete("missed_call_log_participant",
                                            "call_logs_row_id in (SELECT _id FROM missed_call_logs WHERE message_row_id=?)",
                                            new String[]{Long.toString(missedCallMessage.rowId)});
                                    int count = missedCallDatabase.delete("missed_call_logs", "message_row_id=?",
                                            new String[]{Long.toString(missedCallMessage.rowId)});
                                    Log.i("MissedCallLogStore/deleteMessageCallLog/message.key=" + missedCallMessage.key
                                            + "; count=" + count + "; participantCount=" + participantCount);
                                    missedCallDatabase.setTransactionSuccessful();
                                } catch (SQLiteDatabaseCorruptException e) {
                                    Log.e("MissedCallLogStore/deleteMessageCallLog", e);
                                    throw e;
                                } finally {
                                    if (missedCallDatabase != null && missedCallDatabase.inTransaction()) {
                                        missedCallDatabase.endTransaction();
                                    }
                                }
                            } finally {
                                missedCallLogStore.lock.unlock();
                            }
                        }
                        // With no ChatInfo for the jid there is no chat row to fix, and result
                        // stays 0.
                        ChatInfo chat = this.chatStore.get(message.key.jid);
                        if (chat != null) {
                            int modTag;
                            // ModTagGenerator supplies a fresh tag only when updateModTag asks for
                            // one. The value 0 is used otherwise, and it is also what the method
                            // returns.
                            if (updateModTag) {
                                modTag = ModTagGenerator.next();
                            } else {
                                modTag = 0;
                            }
                            result = modTag;
                            // Deleting the chat's last message needs a replacement, taken from the
                            // index's newest remaining row id. A value of 1 is treated as none:
                            // newLastMessage stays null and sortTimestamp is unchanged. Example:
                            // if the index then reports 850, lastMessageRowId becomes 850 and
                            // sortTimestamp becomes that message's timestamp.
                            if (chat.lastMessageRowId == message.rowId) {
                                Message2 newLastMessage = null;
                                long lastRowId = this.messageIndex.getLastMessageRowId(message.key.jid);
                                if (lastRowId != 1L) {
                                    newLastMessage = getMessageById(lastRowId);
                                    if (newLastMessage != null) {
                                        chat.sortTimestamp = newLastMessage.timestamp;
                                    }
                                }
                                chat.modTag = modTag;
                                chat.lastMessageRowId = lastRowId;
                                ChatListWriter writer = this.chatListWriter;
                                boolean updated = false;
                                // Written with the deletion-specific values. A failed write is
                                // only logged, and the in-memory chat keeps its new values anyway.
                                if (!writer.isNewSchemaReady()) {
                                    updated = writer.updateLegacyChat(chat, chat.getDeletionLegacyValues());
                                } else if (writer.updateNewChat(chat, chat.getDeletionNewValues())) {
                                    updated = writer.updateLegacyChat(chat, chat.getDeletionLegacyValues());
                                }
                                if (!updated) {
                                    Log.e("msgstore/deletemsg/chatlist/insert/failed gid=" + message.key.jid);
                                }
                                // The cached last message is replaced even when the row writes
                                // failed.
                                chat.lastMessage = newLastMessage;
                            } else {
                                // Deleting any message other than the last one only changes the
                                // mod tag of the chat row.
                                chat.modTag = modTag;
                                if (!this.chatListWriter.updateChat(chat)) {
                                    Log.e("msgstore/deletemsg/chatlist/insert/failed gid=" + message.key.jid);
                                }
                            }
                            // A reference that points at the deleted row is reset to 1, the value
                            // this class uses for no row.
                            if (chat.referenceRowId == message.rowId) {
                                chat.referenceRowId = 1L;
                            }
                        }
                    } else if (message.mediaType != 15 && message.mediaType != 11) {
                        // This branch covers status messages other than media types 15 and 11,
                        // which rebuildStatusList does not count either. The status owner comes
                        // from remoteResource: null is logged and leaves statusJid null, an empty
                        // string maps to JidFactory.EMPTY_RESOURCE_JID, and anything else is
                        // parsed by the jid factory.
                        Jid statusJid = null;
                        if (message.remoteResource == null) {
                            Log.e("msgstore/deletemsg/ remote resource is null " + message.key);
                        } else if (TextUtils.isEmpty(message.remoteResource)) {
                            statusJid = JidFactory.EMPTY_RESOURCE_JID;
                        } else {
                            statusJid = this.jidFactory.get(message.remoteResource);
                        }
                        StatusInfo status = this.statusStore.getStatus(statusJid);
                        if (status == null) {
                            Log.e("msgstore/deletemsg/statuslist/no status for " + statusJid);
                        } else {
                            StatusInfo updatedStatus;
                            // Incremental path. First, the owner contact's statusUnseen flag is
                            // brought in line with status.hasUnseen(), and the contact is written
                            // only when the flag flips. Then StatusInfo.remove drops the message.
                            // The check runs before the removal, so it sees the status as it was
                            // with this message still in it.
                            if (!regenerateStatus) {
                                if (!TextUtils.isEmpty(message.remoteResource)) {
                                    ChatEntry2 contact = this.contactStore.getContact(message.remoteResource);
                                    if (status.hasUnseen()) {
                                        if (!contact.statusUnseen) {
                                            contact.statusUnseen = true;
                                            this.contactStore.update(contact);
                                        }
                                    } else if (contact.statusUnseen) {
                                        contact.statusUnseen = false;
                                        this.contactStore.update(contact);
                                    }
                                }
                                updatedStatus = status.remove(message);
                            } else {
                                // Rebuild path, under the StatusInfo's monitor. When
                                // removeForRebuild returns an entry with rowId -1,
                                // rebuildStatusList recomputes it from the table. The result
                                // overwrites every pointer and counter column of the owner's
                                // status_list row and replaces the cached StatusInfo.
                                synchronized (status) {
                                    updatedStatus = status.removeForRebuild(message);
                                    if (updatedStatus != null && updatedStatus.rowId == -1L) {
                                        updatedStatus = rebuildStatusList(updatedStatus);
                                    }
                                    if (updatedStatus != null) {
                                        ContentValues contentValues = new ContentValues(7);
                                        contentValues.put("message_table_id", Long.valueOf(updatedStatus.rowId));
                                        contentValues.put("last_read_message_table_id", Long.valueOf(updatedStatus.lastReadRowId));
                                        contentValues.put("last_read_receipt_sent_message_table_id ", Long.valueOf(updatedStatus.lastReadReceiptSentRowId));
                                        contentValues.put("first_unread_message_table_id", Long.valueOf(updatedStatus.firstUnreadRowId));
                                        contentValues.put("autodownload_limit_message_table_id", Long.valueOf(updatedStatus.autodownloadLimitRowId));
                                        contentValues.put("timestamp", Long.valueOf(updatedStatus.timestamp));
                                        contentValues.put("unseen_count", Integer.valueOf(updatedStatus.unseenCount));
                                        contentValues.put("total_count", Integer.valueOf(updatedStatus.totalCount));
                                        if (database.update("status_list", contentValues, "key_remote_jid=?", new String[]{statusJid.raw}) == 0) {
                                            Log.e("msgstore/deletemsg/statuslist/regenerate/failed jid=" + statusJid);
                                        }
                                        // The rebuilt entry also goes into the StatusStore's map
                                        // under the raw jid, replacing the old StatusInfo there.
                                        StatusStore store = this.statusStore;
                                        Jid checkedJid = Preconditions.checkNotNull(statusJid);
                                        store.ensureLoaded();
                                        store.statuses.put(checkedJid.raw, updatedStatus);
                                    }
                                }
                            }
                            // A null result from either path means the owner has no counted status
                            // left, so the entry leaves both the cache and the status_list table.
                            if (updatedStatus == null) {
                                this.statusStore.remove(statusJid);
                                database.delete("status_list", "key_remote_jid=?", new String[]{JidUtils.getRawString(statusJid)});
                            } else if (!regenerateStatus) {
                                // The incremental path writes back only the two counters; the
                                // other status_list columns keep their stored values.
                                ContentValues contentValues2 = new ContentValues(2);
                                contentValues2.put("unseen_count", Integer.valueOf(updatedStatus.unseenCount));
                                contentValues2.put("total_count", Integer.valueOf(updatedStatus.totalCount));
                                if (database.update("status_list", contentValues2, "key_remote_jid=?", new String[]{JidUtils.getRawString(statusJid)}) == 0) {
                                    Log.e("msgstore/deletemsg/statuslist/update/failed jid=" + statusJid);
                                }
                            }
                        }
                    }
                }
                // Reached only when nothing threw, so the whole deletion commits as one unit.
                database.setTransactionSuccessful();
            } catch (SQLiteDoneException e) {
                // SQLiteDoneException is logged and swallowed. The transaction then ends
                // uncommitted in finally, and the method still returns result.
                Log.e(e);
            } catch (SQLiteDatabaseCorruptException e) {
                // Corruption goes to the corruption handler instead of propagating, and every
                // change of this call rolls back.
                Log.e(e);
                this.corruptionHandler.onCorrupted();
            } catch (RuntimeException | Error e) {
                // Any other failure is rethrown after the finally block rolls the transaction
                // back.
                Log.e(e);
                throw e;
            } finally {
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            }
            return result;
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Releases the files of every media row in a batch cursor and returns the sum of their sizes
     * in bytes. Column 8 is read as the media type, which is media_wa_type in this class's column
     * order. Each media row is rebuilt with readFromCursor before deleteMediaFile handles it. The
     * cursor is left open past its last row for the caller to close, and an empty cursor gives 0.
     * A disk I/O error is reported with code 1 and rethrown.
     */
    private long deleteMediaFiles(Cursor cursor, Jid jid, boolean deleteFiles) {
        Stopwatch stopwatch = new Stopwatch("msgstore/deletemedia/batch/files");
        long totalSize;
        try {
            boolean hasRows = cursor.moveToFirst();
            totalSize = 0L;
            if (hasRows) {
                do {
                    if (MessageColumns.isMediaType((byte) cursor.getInt(8))) {
                        Message2 message = Preconditions.checkNotNull(this.messageLoader.readFromCursor(cursor, jid.raw, true));
                        if (message instanceof MediaMessage) {
                            MediaMessage mediaMessage = (MediaMessage) message;
                            if (mediaMessage.mediaData != null && mediaMessage.mediaData.file != null) {
                                // Sizes are added before deleteMediaFile runs, because File.length
                                // reports 0 for a file that no longer exists.
                                totalSize += mediaMessage.mediaData.file.length();
                            }
                            deleteMediaFile(mediaMessage, deleteFiles);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLiteDiskIOException e) {
            this.diskErrorHandler.onDiskError(1);
            throw e;
        }
        Log.i("msgstore/deletemedia/batch/files " + jid + " deleteFiles:" + deleteFiles + " timeSpent:" + stopwatch.elapsed());
        return totalSize;
    }

    /**
     * Asks the message index for a starting row from the reference and limit, then loads from that
     * row through loadMessages.
     */
    public final CursorResult loadMessagesNearReference(Jid jid, long reference, int limit) {
        long rowId = this.messageIndex.getReferenceRowId(jid, reference, limit);
        return loadMessages(jid.raw, rowId, limit);
    }

    /**
     * Reads up to 3000 rows of the chat from fromRowId upward, taking only _id, starred,
     * media_wa_type and thumb_image. It skips rows with media_size 19 and status 6 and rows hidden
     * by the chat's latest deleted_chat_jobs entry. The returned reference is the largest _id
     * read, or fromRowId unchanged when nothing matched.
     */
    public final CursorResult loadMessageBatch(String rawJid, long fromRowId) {
        boolean filter = !JidUtils.isStatusRawJid(rawJid) && !JidUtils.isGroupRawJid(rawJid);
        StringBuilder stringBuilder = new StringBuilder();
        // Visibility rule shared with countMessages and queryMessagesByRef. A row stays if its _id
        // is above the latest job's deleted_message_id, or if it is starred and above
        // deleted_starred_message_id, or if the job lists categories and the row's type is not
        // among them in double quotes. With no job both ids default to 1, and a NULL result counts
        // as hidden. Example: with ids 500 and 300, unstarred row 450 is hidden, starred row 450
        // stays, and row 600 stays.
        stringBuilder.append("SELECT _id, starred, media_wa_type, thumb_image FROM messages WHERE key_remote_jid=? AND  (NOT (media_size = 19 AND status=6)) AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)");
        // appendFilter gets true only for one-to-one chats; status and group jids pass false.
        MessageQueries.appendFilter(stringBuilder, filter);
        String sql = stringBuilder.append("AND _id>=? ORDER BY _id ASC LIMIT ?").toString();
        Stopwatch stopwatch = new Stopwatch("msgstore/messages " + rawJid);
        // The raw jid fills the first five placeholders because each subquery names the chat
        // again.
        String[] args = {rawJid, rawJid, rawJid, rawJid, rawJid, String.valueOf(fromRowId), "3000"};
        this.readLock.lock();
        Cursor cursor;
        try {
            cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, args);
            // Rows are ascending, so moveToLast finds the largest _id. The cursor is then rewound
            // to its first row for the caller.
            if (cursor.moveToLast()) {
                fromRowId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.moveToFirst();
        } finally {
            // The lock covers only the query and the cursor moves. The caller uses the returned
            // cursor afterwards and must close it.
            this.readLock.unlock();
        }
        stopwatch.elapsed();
        return new CursorResult(fromRowId, cursor);
    }

    /**
     * A thin wrapper over queryMessagesByRef, which does the work.
     */
    public final CursorResult loadMessages(String rawJid, long reference, int limit) {
        return queryMessagesByRef(rawJid, reference, limit);
    }

    /**
     * Double-checked locking. The unsynchronized check keeps later calls off the monitor, and the
     * second check inside the class monitor stops two first callers from both constructing an
     * instance.
     */
    public static MessageStore getInstance() {
        if (instance == null) {
            synchronized (MessageStore.class) {
                if (instance == null) {
                    instance = new MessageStore(AppComponent.instance, Clock.getInstance(), MessageWorker.getInstance(),
                            JidStore.getInstance(), ChatListWriter.getInstance(), AppConfig2.getInstance(),
                            ChatStore.getInstance(), MediaStorage.getInstance(), JidFactory.getInstance(),
                            ChatMessageIndex.getInstance(), TextScorer.getInstance(), SpamManager.getInstance(),
                            StatusStore.getInstance(), CallLogStore.getInstance(), MessageStoreHelper.getInstance(),
                            PaymentStore.getInstance(), MessageAcker.getInstance(), ContactStore.getInstance(),
                            MessageDispatcher.getInstance(), MessageStatsReporter.getInstance(),
                            com.NorviLin.core.AppConfig.getInstance(), LocaleManager.getInstance(),
                            MessageStatementBinder.getInstance(), MessageFactory.getInstance(),
                            FtsManager.getInstance(), ContactBlocker.getInstance(), LinkIndexer.getInstance(),
                            MessageSender.INSTANCE, ReadReceiptsHelper.getInstance(), FieldStats.getInstance(),
                            AbTestConfig.getInstance(), MessageStatements.getInstance(), MentionStore.getInstance(),
                            HandlerFactory.INSTANCE, MessageLoader.getInstance(), DiskErrorHandler.INSTANCE,
                            MissedCallLogStore.getInstance(), MessageCacheHolder.getInstance(),
                            DatabaseLocks.getInstance(), SidecarStore.getInstance(),
                            VerifiedNameManager.getInstance(), ChatDeletionManager.getInstance(),
                            FrequentsStore.getInstance(), MessageQueries.INSTANCE, EventLog.INSTANCE,
                            PaymentPreferences.getInstance(), PlaintextDisabledHelper.getInstance(),
                            ThumbnailStore.getInstance(), PendingMessageList.INSTANCE, MessageSideTables.getInstance(),
                            PaymentTransactionStore.getInstance(), GroupParticipantsStore.getInstance(),
                            MediaFileManager.getInstance(), DatabaseCorruptionHandler.getInstance(),
                            PaymentsNotifier.getInstance(), ReceiptStore.getInstance(), PaymentsManager.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Recomputes a status owner's entry from the stored status@broadcast rows whose
     * remote_resource is the owner, oldest first. It starts from a StatusInfo built from status,
     * with both counters at 0 and firstUnreadRowId and autodownloadLimitRowId at 1, and skips rows
     * of media types 15 and 11. It returns null when no row counts, which deleteMessage treats as
     * the owner having nothing left. It must not run on the main thread.
     */
    final StatusInfo rebuildStatusList(StatusInfo status) {
        Preconditions.checkNotMainThread();
        StatusInfo rebuilt = new StatusInfo(this.clock, this.jidFactory, status);
        rebuilt.firstUnreadRowId = 1L;
        rebuilt.autodownloadLimitRowId = 1L;
        rebuilt.totalCount = 0;
        rebuilt.unseenCount = 0;
        try (Cursor cursor = this.databaseHelper.getWritableDatabase()
                .rawQuery("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id FROM messages WHERE key_remote_jid=? AND remote_resource=? ORDER BY _id ASC",
                        new String[]{"status@broadcast", status.getJid().raw})) {
            while (cursor.moveToNext()) {
                Message2 message = readMessageByRawJid(cursor, "status@broadcast");
                if (message != null && message.mediaType != 15 && message.mediaType != 11) {
                    // Each counted row overwrites rowId, lastMessage and timestamp, so they end at
                    // the newest counted row.
                    rebuilt.rowId = message.rowId;
                    rebuilt.lastMessage = message;
                    rebuilt.timestamp = message.timestamp;
                    rebuilt.totalCount++;
                    // Read and unseen tracking runs only for owners with a non-empty raw jid;
                    // otherwise only the totals and the newest row are rebuilt.
                    if (!TextUtils.isEmpty(rebuilt.rawJid)) {
                        // Rows at or below the old lastReadRowId count as read, and every later
                        // row is unseen. The first unseen row becomes firstUnreadRowId, and the
                        // autodownload limit follows the first two. Example: old lastReadRowId 10
                        // with rows 8, 12, 15 and 20 gives lastReadRowId 8, unseenCount 3,
                        // firstUnreadRowId 12 and autodownloadLimitRowId 15.
                        if (message.rowId <= status.lastReadRowId) {
                            rebuilt.lastReadRowId = message.rowId;
                        } else {
                            rebuilt.unseenCount++;
                            if (rebuilt.unseenCount == 1) {
                                rebuilt.firstUnreadRowId = message.rowId;
                            }
                            if (rebuilt.unseenCount <= 2) {
                                rebuilt.autodownloadLimitRowId = message.rowId;
                            }
                        }
                        // The receipt-sent pointer moves to the newest counted row that is not
                        // above its old value.
                        if (message.rowId <= status.lastReadReceiptSentRowId) {
                            rebuilt.lastReadReceiptSentRowId = message.rowId;
                        }
                    }
                }
            }
        }
        if (rebuilt.totalCount == 0) {
            return null;
        }
        return rebuilt;
    }

    /**
     * Delegates to MessageLoader.loadById, and the type parameter lets callers assign the result
     * to a message subtype.
     */
    public final <T extends Message2> T getMessageById(long rowId) {
        return this.messageLoader.loadById(rowId);
    }

    public final <T extends Message2> T readMessage(Cursor cursor, Jid jid) {
        return readMessageByRawJid(cursor, jid.raw);
    }

    /**
     * Deprecated in favor of readMessage with a Jid. It passes false as the loader flag, whereas
     * both deletion paths pass true.
     */
    @Deprecated
    public final <T extends Message2> T readMessageByRawJid(Cursor cursor, String rawJid) {
        return this.messageLoader.readFromCursor(cursor, rawJid, false);
    }

    public final Message2 getMessageForPayment(PaymentTransaction transaction) {
        return getMessageForTransaction(transaction);
    }

    /**
     * Returns null when the transaction, its message jid or its message id is missing. Otherwise
     * it rebuilds the key from the transaction's jid, direction and id and looks it up through
     * getMessageByKey.
     */
    public final Message2 getMessageForTransaction(PaymentTransaction transaction) {
        if (transaction == null || TextUtils.isEmpty(transaction.messageJid) || TextUtils.isEmpty(transaction.messageId)) {
            return null;
        }
        return getMessageByKey(new MessageKey(this.jidFactory.get(transaction.messageJid), transaction.messageFromMe, transaction.messageId));
    }

    /** Image, video and gif messages of a chat: up to rowId newest first when older, else after it oldest first. */
    public final Cursor getMediaMessagesCursor(Jid jid, long rowId, boolean older) {
        // Selects media types 1, 3 and 13. The lock covers only the query; the caller uses the
        // returned cursor afterwards and must close it.
        this.readLock.lock();
        try {
            return this.databaseHelper.getReadableDatabase().rawQuery("SELECT " + MessageQueries.MESSAGE_COLUMNS + " FROM messages WHERE key_remote_jid=? AND media_wa_type IN (1,3,13) AND _id"
                    + (older ? "<=? ORDER BY _id DESC" : ">? ORDER BY _id ASC"), new String[]{jid.raw, Long.toString(rowId)});
        } finally {
            this.readLock.unlock();
        }
    }

    /** The chat's image, audio, video, document and gif messages; 0 when cancelled first. */
    public final int getMediaMessageCount(String rawJid, DataCallbacks.Cancelable cancelable) {
        // A request that is already cancelled skips the query entirely and counts 0.
        if (cancelable.isCancelled()) {
            return 0;
        }
        this.readLock.lock();
        try (Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM messages WHERE key_remote_jid=? AND media_wa_type IN (1,2,3,9,13)", new String[]{rawJid})) {
            // An empty cursor counts as 0 rather than throwing.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Counts starred rows of the raw jid, or 0 when the cursor has no row.
     */
    public final long getStarredMessageCount(String rawJid) {
        this.readLock.lock();
        try (Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM messages WHERE key_remote_jid=? AND starred=1", new String[]{rawJid})) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            this.readLock.unlock();
        }
    }

    /** Own messages the server has not taken yet (status below 4), oldest first. */
    public final List<Message2> getUnsentMessages() {
        // The query and its two arguments come from MessageQueries. Each row is rebuilt with its
        // own key_remote_jid, so rows from different chats get the right jid.
        List<Message2> messages = new ArrayList<>();
        this.readLock.lock();
        try (Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery(MessageQueries.outgoingMessagesBelowStatusQuery, new String[]{"4", "1"})) {
            while (cursor.moveToNext()) {
                messages.add(readMessageByRawJid(cursor, cursor.getString(cursor.getColumnIndexOrThrow("key_remote_jid"))));
            }
        } finally {
            this.readLock.unlock();
        }
        return messages;
    }

    public final Message2 getMessage(MessageKey messageKey) {
        return getMessageByKey(messageKey);
    }

    /** The message of the cursor's row, read from its leading MessageQueries.MESSAGE_COLUMNS. */
    public final Message2 getMessageFromCursor(Cursor cursor, Jid jid) {
        // Passes false as the loader flag, the same as readMessageByRawJid.
        return this.messageLoader.readFromCursor(cursor, jid.raw, false);
    }

    public final <T extends Message2> T getMessageByKey(MessageKey messageKey) {
        return this.messageLoader.loadByKey(messageKey);
    }

    /**
     * Collects the messages that MessageColumns.isImportant accepts from the chat's important
     * range: rows above rangeStart up to rangeEnd, in ascending order, scanning at most 1024 rows.
     * An end of 1 means there is no range, and an empty list returns at once. Corruption goes to
     * the corruption handler, and the rows gathered so far are still returned.
     */
    public final ArrayList<Message2> getImportantMessages(Jid jid) {
        long rangeStart = this.chatStore.getImportantRangeStart(jid);
        long rangeEnd = this.chatStore.getImportantRangeEnd(jid);
        ArrayList<Message2> arrayList = new ArrayList<>();
        if (rangeEnd == 1L) {
            Log.i("msgstore/get-important-messages empty");
            return arrayList;
        }
        Stopwatch stopwatch = new Stopwatch("msgstore/get-important-messages");
        this.readLock.lock();
        String[] args = {jid.raw, String.valueOf(rangeStart), String.valueOf(rangeEnd)};
        try {
            try (Cursor cursor = this.databaseHelper.getReadableDatabase()
                    .rawQuery("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id FROM messages WHERE key_remote_jid=? AND _id>? AND _id<=? ORDER BY _id ASC LIMIT 1024",
                            args)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Message2 message = this.messageLoader.readFromCursorForJid(cursor, jid);
                        if (message != null && MessageColumns.isImportant(this.appConfig2, message)) {
                            arrayList.add(message);
                        }
                    }
                }
            }
        } catch (SQLiteDatabaseCorruptException e) {
            Log.e(e);
            this.corruptionHandler.onCorrupted();
        } finally {
            this.readLock.unlock();
        }
        Log.i("msgstore/get-important-messages time spent:" + stopwatch.elapsed() + " found:" + arrayList.size());
        return arrayList;
    }

    /**
     * Gathers column 1 of every row, which is key_id in this class's column order. The do-while
     * adds the first row without checking what moveToFirst returned, so the cursor must hold at
     * least one row.
     */
    private static Collection<String> getJidsFromCursor(Cursor cursor) {
        ArrayList<String> arrayList = new ArrayList<>();
        cursor.moveToFirst();
        do {
            arrayList.add(cursor.getString(1));
        } while (cursor.moveToNext());
        return arrayList;
    }

    /**
     * Looks each key up in turn and drops keys that have no stored message. The result keeps the
     * input collection's order.
     */
    public final Collection<Message2> getMessages(Collection<MessageKey> collection) {
        ArrayList<Message2> arrayList = new ArrayList<>();
        for (MessageKey messageKey : collection) {
            Message2 message = getMessageByKey(messageKey);
            if (message != null) {
                arrayList.add(message);
            }
        }
        return arrayList;
    }

    /**
     * Brings the chat row and its ChatInfo up to date, inside the caller's transaction, for a
     * message that insertMessageRecord has just given a row id. For own messages it also updates
     * the frequents count. It decides whether the message becomes the last message, whether it is
     * read or unseen, and whether the chat gets a subject, is unarchived, shows its description,
     * changes sort order or is created.
     */
    private void insertMessageIntoChat(Database database, Message2 message2) {
        if (message2.key.jid == null) {
            return;
        }
        ChatInfo chat = this.chatStore.get(message2.key.jid);
        // A missing chat for a chatless message, or media type 8, leaves the chat list and
        // frequents untouched.
        if (chat == null && MessageColumns.isChatlessMessage(message2)) {
            return;
        }
        if (message2.mediaType == 8) {
            return;
        }
        // Whether the message becomes the chat's last message also depends on whether a chat
        // exists yet.
        boolean updatesLastMessage = MessageColumns.updatesLastMessage(message2, chat != null);
        ContentValues contentValues = new ContentValues(2);
        if (updatesLastMessage) {
            contentValues.put("message_table_id", Long.valueOf(message2.rowId));
        }
        boolean read;
        boolean unseenMissedCall;
        boolean unseen;
        // Media type 10 is counted only as an unseen missed call, never as read and never as an
        // unseen message.
        if (message2.mediaType == 10) {
            read = false;
            unseenMissedCall = true;
            unseen = false;
        } else {
            // With the conversation open and nothing unseen, the message is read on arrival.
            // Incoming ones get status 13, every one gets read set to true, and
            // last_read_message_table_id follows it.
            if (this.chatStore.getUnseenCount(message2.key.jid) <= 0 && Conversation.getOpenConversations().isOpen(message2.key.jid)) {
                if (!message2.key.fromMe) {
                    message2.setStatus(13);
                }
                message2.read = true;
            }
            read = message2.read;
            if (read) {
                contentValues.put("last_read_message_table_id", Long.valueOf(message2.rowId));
                unseenMissedCall = false;
                unseen = false;
            } else if (!message2.key.fromMe || UnseenRules.countsAsUnseen(message2) || MessageColumns.isUnseenOwnMessage(message2)) {
                // An unread message counts as unseen when it is incoming, or when it is an own
                // message that UnseenRules or MessageColumns say counts.
                unseenMissedCall = false;
                unseen = true;
            } else {
                unseenMissedCall = false;
                unseen = false;
            }
        }
        // A new chat, or one with no receipt pointer yet, starts that pointer one row below this
        // message, for example 4999 for row 5000. The in-memory chat gets the same value further
        // down.
        if (chat == null || chat.lastReadReceiptSentRowId == 0L) {
            contentValues.put("last_read_receipt_sent_message_table_id", Long.valueOf(message2.rowId - 1L));
        }
        Long creation = null;
        String subject;
        // System actions 9 and 11 set both the subject and the creation time, and action 1 sets
        // only the subject. Every other message leaves both alone.
        if (message2 instanceof SystemMessage) {
            int action = ((SystemMessage) message2).action;
            if (action == 9 || action == 11) {
                creation = message2.timestamp;
                subject = message2.getText();
                contentValues.put("subject", message2.getText());
                contentValues.put("creation", Long.valueOf(message2.timestamp));
            } else if (action == 1) {
                subject = message2.getText();
                contentValues.put("subject", message2.getText());
            } else {
                subject = null;
            }
        } else {
            subject = null;
        }
        // An archived chat is unarchived when MessageColumns.unarchives says so. The in-memory
        // flag changes at once, and the column goes out with the other row values.
        if (chat != null && chat.archived && MessageColumns.unarchives(message2)) {
            chat.archived = false;
            contentValues.put("archived", Boolean.valueOf(false));
        }
        if (chat != null && MessageColumns.showsGroupDescription(this.appConfig2, message2)) {
            chat.showGroupDescription = true;
            contentValues.put("show_group_description", Integer.valueOf(1));
        }
        // sort_timestamp moves to this message's timestamp only when MessageColumns allows it, and
        // the in-memory chat follows further down.
        boolean updatesSortTimestamp = MessageColumns.updatesSortTimestamp(this.appConfig2, message2, chat != null);
        if (updatesSortTimestamp) {
            contentValues.put("sort_timestamp", Long.valueOf(message2.timestamp));
        }
        // Incoming plain text moves the gen value of the sender's own chat, found through the
        // participant jid. This happens only when the analyzer is enabled and that chat exists.
        // Empty text scores 0 and changes nothing.
        if (!message2.key.fromMe && this.analyzer.isEnabled() && message2.mediaType == 0 && message2 instanceof TextMessage) {
            Jid participant = this.jidFactory.get(message2.getParticipant());
            ChatInfo participantChat = this.chatStore.get(participant);
            if (participantChat != null) {
                TextScorer textScorer = this.analyzer;
                String text = Preconditions.checkNotNull(message2.getText());
                double score;
                if (text.isEmpty()) {
                    score = 0.0;
                } else {
                    score = textScorer.getModel().score(text);
                }
                boolean changed;
                if (score != 0.0) {
                    // a score with the opposite sign decays the previous value first
                    if ((participantChat.gen > 0.0) != (score > 0.0)) {
                        // Example: gen 2.0 and score -0.5 give 2.0 * 0.9 - 0.5 = 1.3. A score with
                        // the same sign is added without decay, and a gen of exactly 0 counts as
                        // non-positive.
                        participantChat.gen *= 0.9;
                    }
                    participantChat.gen += score;
                    changed = true;
                } else {
                    changed = false;
                }
                if (changed) {
                    // When the sender's chat is this chat, gen goes out with the chat row written
                    // below. Otherwise it is written to the sender's row at once, using the legacy
                    // and new-schema pattern.
                    if (participantChat == chat) {
                        contentValues.put("gen", Double.valueOf(participantChat.gen));
                    } else {
                        ChatListWriter writer = this.chatListWriter;
                        if (!writer.isNewSchemaReady()) {
                            writer.updateLegacyValues(participantChat.getGenValues(), participantChat.jid);
                        } else if (writer.updateNewValues(participantChat.getGenValues(), participantChat.jid) > 0) {
                            writer.updateLegacyValues(participantChat.getGenValues(), participantChat.jid);
                        }
                    }
                }
            }
        }
        // my_messages is 1 when MessageColumns.isMyMessage holds and -1 otherwise.
        boolean isMyMessage = MessageColumns.isMyMessage(this.appConfig2, message2);
        int myMessages;
        if (isMyMessage) {
            myMessages = 1;
        } else {
            myMessages = -1;
        }
        // A first message to a jid on the call-not-spam list takes that jid out of the
        // comma-separated property and gives the new chat my_messages 1. An invalid jid is only
        // logged. Example: a list of a,b,c with b arriving leaves a,c.
        if (chat == null) {
            if (this.spamManager.isCallNotSpam(message2.key.jid)) {
                SpamManager spamManager = this.spamManager;
                Jid spamJid = message2.key.jid;
                if (JidUtils.isInvalid(spamJid)) {
                    Log.e("spamManager/removeCallNotSpamProp/invalid jid: " + spamJid);
                } else {
                    List<?> notSpamJids = spamManager.getCallNotSpamJids();
                    if (notSpamJids != null && notSpamJids.contains(spamJid)) {
                        List<Object> remaining = new ArrayList<>(notSpamJids);
                        remaining.remove(spamJid);
                        String joined = TextUtils.join(",", remaining);
                        spamManager.props.setProperty("call_not_spam_jids", joined);
                        Log.i("spamManager/removeCallNotSpamProp/true: " + joined);
                    } else {
                        Log.i("spamManager/removeCallNotSpamProp/false/not spam jids: " + notSpamJids);
                    }
                }
                myMessages = 1;
            }
            contentValues.put("my_messages", Integer.valueOf(myMessages));
        } else if ((chat.myMessages == -1 || chat.myMessages == 0) && isMyMessage) {
            // An existing chat switches to 1 only from -1 or 0 and only for a counting message.
            // What-code 12 on chatHandler reports the switch.
            chat.myMessages = 1;
            contentValues.put("my_messages", Integer.valueOf(1));
            Message.obtain(this.notifier.chatHandler, 12, message2).sendToTarget();
        }
        int plaintextDisabled;
        // A chat created by this message starts with plaintext_disabled 1. For an existing chat
        // the column is not put, so its stored value stays.
        if (chat == null) {
            contentValues.put("plaintext_disabled", Integer.valueOf(1));
            plaintextDisabled = 1;
        } else {
            plaintextDisabled = 0;
        }
        contentValues.put("last_message_table_id", Long.valueOf(message2.rowId));
        // A new ChatInfo is made only when the message updates the last message. Otherwise chat
        // stays null and no chat row is written at all.
        if (chat == null && updatesLastMessage) {
            Log.i("msgstore/chat/add " + message2.key.jid + " plaintextdisabled:" + plaintextDisabled);
            chat = new ChatInfo(message2.key.jid);
            this.chatStore.put(message2.key.jid, chat);
            chat.myMessages = myMessages;
            chat.plaintextDisabled = plaintextDisabled;
        }
        // The in-memory chat takes the same values as the row: subject, sort timestamp, last
        // message, read pointer and receipt pointer. updateUnseen then receives the unseen flags,
        // the content values and the current time.
        if (chat != null) {
            if (subject != null) {
                chat.subject = subject;
            }
            if (updatesSortTimestamp) {
                chat.sortTimestamp = message2.timestamp;
            }
            if (updatesLastMessage) {
                chat.lastMessage = message2;
                chat.lastMessageRowId = message2.rowId;
            }
            if (read) {
                chat.lastReadRowId = message2.rowId;
            }
            if (chat.lastReadReceiptSentRowId == 0L) {
                chat.lastReadReceiptSentRowId = message2.rowId - 1L;
            }
            chat.updateUnseen(unseen, unseenMissedCall, contentValues, this.clock.currentTimeMillis());
            chat.lastMessageTableId = message2.rowId;
            // An unseen message that MessageColumns rates important also becomes the chat's last
            // important row.
            if (unseen && MessageColumns.isImportant(this.appConfig2, message2)) {
                chat.lastImportantRowId = message2.rowId;
                contentValues.put("last_important_message_table_id", Long.valueOf(message2.rowId));
            }
            ChatListWriter writer = this.chatListWriter;
            boolean saved;
            if (!writer.isNewSchemaReady()) {
                saved = writer.updateLegacyChat(chat, chat.getLegacyValues(creation));
            } else if (writer.updateNewChat(chat, chat.getNewValues(creation))) {
                saved = writer.updateLegacyChat(chat, chat.getLegacyValues(creation));
            } else {
                saved = false;
            }
            // A failed chat write is only logged. The message row stays, and the transaction can
            // still commit.
            if (!saved) {
                Log.e("msgstore/addmsg/chatlist/insert/failed gid=" + message2.key.jid);
            }
        }
        String rawJid = message2.key.jid.raw;
        // Own messages not in status 6 raise the frequents count for their jid and media type, in
        // memory first and then in the table. The existing row is updated, or a row is inserted
        // when none matched. Example: a cached count of 4 becomes 5, and with no cached count it
        // starts at 1.
        if (message2.key.fromMe && message2.status != 6) {
            Map<FrequentsStore.FrequentKey, Integer> counts = this.frequents.getCounts();
            FrequentsStore.FrequentKey frequentKey = new FrequentsStore.FrequentKey(message2.key.jid, message2.mediaType);
            Integer existing = counts.get(frequentKey);
            Integer count;
            if (existing == null) {
                count = 1;
            } else {
                count = existing + 1;
            }
            counts.put(frequentKey, count);
            ContentValues contentValues2 = new ContentValues(1);
            contentValues2.put("message_count", count);
            if (database.update("frequents", contentValues2, "jid=? AND type=?", new String[]{rawJid, Byte.toString(message2.mediaType)}) == 0) {
                contentValues2.put("jid", rawJid);
                contentValues2.put("type", Byte.valueOf(message2.mediaType));
                if (database.insert("frequents", contentValues2) == -1L) {
                    Log.e("msgstore/addmsg/frequents/insert/failed jid=" + message2.key.jid + " type=" + message2.mediaType);
                }
            }
        }
    }

    /**
     * Hands the message's file to MediaFileManager.deleteFile under the manager's monitor, so
     * deletions through this method run one at a time. Media type 2 with origin 1, and media type
     * 20, always ask for deletion whatever deleteFiles says. Messages with no media data or no
     * file are skipped.
     */
    final void deleteMediaFile(MediaMessage message, boolean deleteFiles) {
        MediaData mediaData = message.mediaData;
        if (mediaData != null && mediaData.file != null) {
            if (message.mediaType == 2 && message.origin == 1 || message.mediaType == 20) {
                deleteFiles = true;
            }
            MediaFileManager mediaFileManager = this.mediaFiles;
            File file = mediaData.file;
            byte mediaType = message.mediaType;
            synchronized (mediaFileManager) {
                mediaFileManager.deleteFile(file, mediaType, deleteFiles, 1);
            }
        }
    }

    /**
     * Drops the key from pendingMessages at once, then queues ConditionalCallbackTask with the
     * receipt type, timestamp and runnable on the handler.
     */
    public final void postReceiptWithDelay(MessageKey messageKey, int receiptType, long timestamp, Runnable runnable) {
        this.pendingMessages.remove(messageKey);
        this.handler.post(new ConditionalCallbackTask(this, messageKey, receiptType, timestamp, runnable));
    }

    /**
     * Only logs and queues here; PaymentTransactionUpdateTask applies the transaction later on the
     * handler.
     */
    public final void updatePaymentTransaction(MessageKey messageKey, PaymentTransaction transaction) {
        Log.i("msgstore/updateMessagePaymentTransaction/PAY transactionStatus:" + transaction.status + " for key:" + messageKey);
        this.handler.post(new PaymentTransactionUpdateTask(this, messageKey, transaction));
    }

    /**
     * Queues MessageFailTask with the given status on the handler.
     */
    public final void postMessage(Message2 message2, int status) {
        this.handler.post(new MessageFailTask(this, message2, status));
    }

    /**
     * Sets paymentTransactionId only when the new id is non-empty, differs from the current one,
     * and the current one is empty or the text UNSET, so an existing real id is never replaced.
     * With store true the id is also written to the message row matched by jid, direction and id,
     * and zero updated rows is only logged. Example: current UNSET and new T1 sets T1; current T0
     * and new T1 changes nothing.
     */
    public final void updatePaymentTransactionId(Message2 message2, String transactionId, boolean store) {
        if (TextUtils.isEmpty(transactionId)) {
            return;
        }
        if (!transactionId.equals(message2.paymentTransactionId) && (TextUtils.isEmpty(message2.paymentTransactionId) || message2.paymentTransactionId.equals("UNSET"))) {
            message2.paymentTransactionId = transactionId;
            if (store) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("payment_transaction_id", transactionId);
                String rawJid = Preconditions.checkNotNull(message2.key.jid).raw;
                int updated = this.databaseHelper.getWritableDatabase().update("messages", contentValues, "key_remote_jid=? AND key_from_me=? AND key_id=?", new String[]{rawJid, message2.key.fromMe ? "1" : "0", message2.key.id});
                if (updated > 0) {
                    Log.i("msgStore/updateMessagePaymentTransactionId/PAY updating trans id into fmsg: " + transactionId + " for message: " + message2.key + " " + updated);
                    return;
                }
                Log.w("msgStore/updateMessagePaymentTransactionId/PAY could not write trans id into fmsg: " + transactionId + " for message: " + message2.key + " " + updated);
            }
        }
    }

    /**
     * Converts the jid to its raw string and defers to the deprecated updateVerifiedLevel.
     */
    public final void updateVerifiedLevelForJid(Jid jid, int oldLevel, int newLevel) {
        updateVerifiedLevel(JidUtils.getRawString(jid), oldLevel, newLevel);
    }

    /**
     * Announces the deletion with what-code 1 on deletionHandler and schedules a job that may
     * spare starred messages or cover only some categories. If a job was created, it announces
     * what-code 2 and starts ConversationDeleteService with action_delete to do the work. This
     * method takes no lock.
     */
    public final void deleteMessagesService(Jid jid, String categories, boolean deleteStarred, boolean deleteFiles) {
        Log.i("msgstore/deletemsgs/service/jid " + jid);
        Message.obtain(this.notifier.deletionHandler, 1, jid.raw).sendToTarget();
        ChatDeletionManager.DeletionJob job = this.deletionManager.scheduleDelete(jid, deleteStarred, categories, deleteFiles);
        if (job != null) {
            Message.obtain(this.notifier.deletionHandler, 2, jid.raw).sendToTarget();
            ConversationDeleteService.start(this.appComponent.context, "action_delete", job);
        }
    }

    /**
     * Clears a chat's messages but keeps the chat. It schedules a job with no categories that also
     * deletes starred messages unless excludeStarred is set, rebuilds the chat row, adds a
     * plaintext-disabled notice when needed, and starts ConversationDeleteService with
     * action_clear.
     */
    public final void clearMessagesService(Jid jid, boolean excludeStarred, boolean deleteFiles) {
        Log.i("msgstore/clearmsgs/service/jid " + jid + " excludeStarred:" + excludeStarred);
        Message.obtain(this.notifier.deletionHandler, 1, jid.raw).sendToTarget();
        this.readLock.lock();
        try {
            ChatDeletionManager.DeletionJob job = this.deletionManager.scheduleDelete(jid, !excludeStarred, null, deleteFiles);
            if (job != null) {
                boolean plaintextDisabled;
                if (this.chatStore.getPlaintextDisabled(jid) == 1) {
                    plaintextDisabled = true;
                } else {
                    plaintextDisabled = false;
                }
                // When starred messages survive, existing plaintext-disabled notices are starred
                // so the job spares them, and a new notice is added only if none was there to
                // star. Example: plaintext disabled, excludeStarred true and one notice present
                // gives false; no notice present gives true; excludeStarred false gives true.
                boolean addPlaintextMessage = excludeStarred ? plaintextDisabled & !starPlaintextDisabledMessages(jid.raw) : plaintextDisabled;
                // The chat row is rebuilt before the notice is added, so the new notice can become
                // the chat's last message.
                updateChatList(jid);
                if (addPlaintextMessage) {
                    Log.i("msgstore/clearmsgs/service/ adding plaintext disabled message");
                    addPlaintextDisabledMessage(jid);
                }
                Message.obtain(this.notifier.deletionHandler, 2, jid.raw).sendToTarget();
                ConversationDeleteService.start(this.appComponent.context, "action_clear", job);
            }
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Adds one system message describing a change of verified level for a one-to-one jid. Nothing
     * happens for null, group or broadcast jids, for equal levels, or when the verified name is
     * missing. Action by change: new 0 gives 50; 0 to 3 gives 47; 1 or 2 to 3 gives 48; 3 to 1 or
     * 2 gives 49; 0 to 1 or 2 gives 46 and uses the contact's formatted name instead of the
     * verified name.
     */
    @Deprecated
    public final void updateVerifiedLevel(String rawJid, int oldLevel, int newLevel) {
        VerifiedNameManager manager = this.verifiedNameManager;
        SystemMessage levelMessage = null;
        if (rawJid != null && !JidUtils.isGroupRawJid(rawJid) && !JidUtils.isBroadcastRawJid(rawJid) && oldLevel != newLevel) {
            VerifiedName verifiedName = manager.getVerifiedName(rawJid);
            if (verifiedName == null) {
                Log.i("verifiedNameManager/createVerifiedLevel missing verified name for " + rawJid);
            } else {
                String name = verifiedName.name;
                int action;
                if (newLevel == 0) {
                    action = 50;
                    levelMessage = manager.messageFactory.create(rawJid, manager.clock.currentTimeMillis(), action);
                    levelMessage.verifiedName = name;
                } else if (oldLevel == 0 && newLevel == 3) {
                    action = 47;
                    levelMessage = manager.messageFactory.create(rawJid, manager.clock.currentTimeMillis(), action);
                    levelMessage.verifiedName = name;
                } else if ((oldLevel == 2 || oldLevel == 1) && newLevel == 3) {
                    action = 48;
                    levelMessage = manager.messageFactory.create(rawJid, manager.clock.currentTimeMillis(), action);
                    levelMessage.verifiedName = name;
                } else if (oldLevel == 3 && (newLevel == 1 || newLevel == 2)) {
                    action = 49;
                    levelMessage = manager.messageFactory.create(rawJid, manager.clock.currentTimeMillis(), action);
                    levelMessage.verifiedName = name;
                } else if (oldLevel != 0 || !(newLevel == 2 || newLevel == 1)) {
                    // Reached for pairs the branches above do not cover, such as 1 to 2, which are
                    // logged and add no message; the else below is the 0 to 1 or 2 case.
                    Log.e("verifiedNameManger/createVerifiedLevel unreachable case");
                } else {
                    action = 46;
                    ChatEntry2 contact = manager.contactStore.getContact(rawJid);
                    name = manager.nameFormatter.format(contact);
                    levelMessage = manager.messageFactory.create(rawJid, manager.clock.currentTimeMillis(), action);
                    levelMessage.verifiedName = name;
                }
            }
        }
        if (levelMessage != null) {
            // Stored through addMessage, so the notice follows the normal add path, dispatch
            // included.
            addMessage(levelMessage);
        }
    }

    /**
     * For a group only, sets status 13 and the current time on the payment transaction of each
     * message that paymentTransactionStore links to the participant, then notifies change code 16.
     * This method writes no row itself. Being synchronized, it runs one at a time with the other
     * synchronized payment methods on this object.
     */
    public final synchronized void updateMessageHistory(String groupJid, String participant) {
        Preconditions.checkArgument(JidUtils.isGroupRawJid(groupJid));
        for (MessageKey messageKey : this.paymentTransactionStore.getMessageKeys(groupJid, participant)) {
            Message2 message = getMessageByKey(messageKey);
            if (message != null && message.paymentTransaction != null) {
                message.paymentTransaction.status = 13;
                message.paymentTransaction.updatedTime = this.clock.currentTimeMillis();
                this.notifier.notifyChanged(message, 16);
            }
        }
    }

    /**
     * Evicts the keys at once, then leaves the row deletion to BatchUpdateTask on the handler.
     */
    public final void deleteMessages(Collection<Message2> collection, boolean deleteMedia, boolean notifyReceipts) {
        Log.i("msgstore/deletemessages " + collection.size());
        for (Message2 message2 : collection) {
            this.messageCache.evict(message2.key);
        }
        this.handler.post(new BatchUpdateTask(this, collection, deleteMedia, notifyReceipts));
    }

    /**
     * Wipes all messages in one transaction while keeping chats. Row 1 and media type 8 rows
     * survive in messages, and kept chat rows have their counters and last-message pointers reset.
     * After the commit it empties the media cache directory, optionally deletes all media, and
     * posts what-code 9 on deletionHandler.
     */
    public final void deleteAllMessages(boolean deleteMedia) {
        Log.i("msgstore/deleteallmsgs");
        Stopwatch stopwatch = new Stopwatch("msgstore/deleteallmsgs");
        // Pending own messages are dropped before their rows go.
        this.pendingMessages.clear();
        this.readLock.lock();
        try {
            Database database = null;
            try {
                database = this.databaseHelper.getWritableDatabase();
                database.beginTransaction();
                database.execSQL("DELETE FROM messages WHERE _id!=1 AND media_wa_type != 8");
                // Chat-list rows whose jid contains no hyphen are deleted, and the next statement
                // resets the rows that remain.
                database.execSQL("DELETE FROM chat_list WHERE key_remote_jid NOT LIKE'%-%'");
                database.execSQL("UPDATE chat_list SET message_table_id=1, mod_tag=0, unseen_message_count=0, unseen_missed_calls_count=0, unseen_row_count=0, unseen_earliest_message_received_time=0");
                // The chat table loses rows whose joined jid type is neither 1 nor 2, and the next
                // statement resets the rest.
                database.execSQL("DELETE FROM chat WHERE _id IN  (SELECT c._id FROM chat AS c LEFT JOIN jid AS j ON c.jid_row_id=j._id WHERE j.type != 1 AND j.type != 2)");
                database.execSQL("UPDATE chat SET display_message_row_id=1, mod_tag=0, unseen_message_count=0, unseen_missed_calls_count=0, unseen_row_count=0, unseen_earliest_message_received_time=0");
                database.delete("receipts", null, null);
                database.delete("media_refs", null, null);
                database.delete("media_streaming_sidecar", null, null);
                database.delete("message_thumbnails", null, null);
                database.delete("messages_fts", null, null);
                database.delete("messages_vcards", null, null);
                database.delete("messages_vcards_jids", null, null);
                database.delete("messages_links", null, null);
                database.delete("messages_quotes", null, null);
                database.delete("frequents", null, null);
                database.delete("status_list", null, null);
                this.frequents.clear();
                // Each cached ChatInfo is reset to match the rows. Groups with plaintext disabled
                // get a new notice inside the same transaction, nested through
                // addPlaintextDisabledMessage.
                for (Map.Entry<Jid, ChatInfo> entry : this.chatStore.entries()) {
                    Jid jid = entry.getKey();
                    ChatInfo chat = entry.getValue();
                    chat.reset();
                    if (JidUtils.isGroup(jid) && chat.plaintextDisabled == 1) {
                        addPlaintextDisabledMessage(jid);
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            }
        } finally {
            this.readLock.unlock();
        }
        Log.i("msgstore/deleteallmsgs time spent:" + stopwatch.elapsed());
        MediaStorage storage = this.mediaStorage;
        // The media storage is initialized if needed before its cache directory is emptied.
        if (!storage.initialized) {
            storage.initialize();
        }
        CacheFileUtils.deleteContents(storage.mediaDir);
        if (deleteMedia) {
            deleteAllMedia();
        }
        Message.obtain(this.notifier.deletionHandler, 9).sendToTarget();
    }

    /**
     * Sets the declined or cancelled status on a payment request's transaction. In a group, the
     * response counts only when the own jid, built from the phone number and a fixed server
     * suffix, is the sender or the receiver; otherwise false leaves the transaction unchanged. A
     * DeclinedRequestMessage gives status 15, a CancelledRequestMessage gives 18, and any other
     * type throws IllegalStateException.
     */
    private static boolean handlePaymentDeclined(MessageStore store, Message2 message2, PaymentTransaction transaction) {
        String ownJid = store.appConfig2.getPhoneNumber() + "@s.whatsapp.net";
        if (JidUtils.isGroup(message2.key.jid) && !ownJid.equals(transaction.senderJid) && !ownJid.equals(transaction.receiverJid)) {
            return false;
        }
        if (message2 instanceof DeclinedRequestMessage) {
            transaction.status = 15;
        } else {
            if (!(message2 instanceof CancelledRequestMessage)) {
                throw new IllegalStateException("PAY: Handled message is not FMessagePaymentRequestDeclined or FMessagePaymentRequestCancelled");
            }
            transaction.status = 18;
        }
        return true;
    }

    /**
     * Deletes a job's messages in one pass. It first releases the files of the covered media rows
     * of types 1, 2, 3, 9, 13 and 20. Then, in one transaction, it deletes every covered row
     * except media type 8, with the chat's thumbnails and frequents. The lock is taken separately
     * for each phase. It always returns true, and a disk I/O error in the file phase is reported
     * with code 1 and rethrown.
     */
    final boolean deleteMessagesFallback(ChatDeletionManager.DeletionJob job) {
        Preconditions.checkNotMainThread();
        Stopwatch stopwatch = new Stopwatch("msgstore/deletemsgs/fallback");
        Stopwatch mediaStopwatch = new Stopwatch("msgstore/deletemedia");
        this.readLock.lock();
        String categories;
        // With no categories the text null is bound. The query compares it with the quoted literal
        // null, which turns the category clause off, so only the two ids decide.
        if (!TextUtils.isEmpty(job.categories)) {
            categories = job.categories;
        } else {
            categories = "null";
        }
        String rawJid = job.jid.raw;
        try {
            // Covered rows are the opposite of the visibility rule: NOT over the job's own ids and
            // categories, which are bound here directly instead of read from deleted_chat_jobs.
            try (Cursor cursor = this.databaseHelper.getReadableDatabase()
                    .rawQuery("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id FROM messages WHERE  media_wa_type in ('2' , '1' , '3' , '20' , '13' , '9') AND key_remote_jid=? AND NOT IFNULL((messages._id>? OR (messages._id>? AND messages.starred=1) OR (? IS NOT \"null\" AND ? NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)",
                            new String[]{rawJid, String.valueOf(job.deletedMessageId), String.valueOf(job.deletedStarredMessageId), categories, categories})) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Every row here is one of the listed media types, so each is cast to
                        // MediaMessage and its file released with the job's deleteFiles.
                        deleteMediaFile((MediaMessage) Preconditions.checkNotNull(this.messageLoader.readFromCursor(cursor, job.jid.raw, true)), job.deleteFiles);
                    }
                }
            }
        } catch (SQLiteDiskIOException e) {
            this.diskErrorHandler.onDiskError(1);
            throw e;
        } finally {
            this.readLock.unlock();
        }
        Log.i("msgstore/deletemedia " + job.jid + " deleteFiles:" + job.deleteFiles + " timeSpent:" + mediaStopwatch.elapsed());
        this.readLock.lock();
        try {
            // The chat's cached messages are evicted before their rows go.
            this.messageCache.evictChat(job.jid);
            Database writable = null;
            try {
                String categories2;
                if (!TextUtils.isEmpty(job.categories)) {
                    categories2 = job.categories;
                } else {
                    categories2 = "null";
                }
                writable = this.databaseHelper.getWritableDatabase();
                writable.beginTransaction();
                Log.i("msgstore/deletemsgs/count:" + writable.delete("messages",
                        "key_remote_jid=? AND media_wa_type!=8 AND NOT IFNULL((messages._id>? OR (messages._id>? AND messages.starred=1) OR (? IS NOT \"null\" AND ? NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)",
                        new String[]{job.jid.raw, String.valueOf(job.deletedMessageId), String.valueOf(job.deletedStarredMessageId), categories2, categories2}));
                // Thumbnails and frequents for the chat are cleared inside the same transaction as
                // the row delete.
                this.thumbnailStore.deleteForChat(job.jid);
                this.frequents.remove(job.jid);
                writable.setTransactionSuccessful();
            } finally {
                if (writable != null && writable.inTransaction()) {
                    writable.endTransaction();
                }
            }
        } finally {
            this.readLock.unlock();
        }
        Log.i("msgstore/deletemsgs/fallback " + job.jid + " timeSpent:" + stopwatch.elapsed());
        return true;
    }

    /**
     * Deletes a job's messages batch by batch so progress can be reported and the run cancelled.
     * Each batch releases its media files, then deletes its rows and thumbnails in its own
     * transaction. It returns true only when no message is left to delete, and false when
     * cancelled or stopped early. It must not run on the main thread.
     */
    final boolean deleteMessagesInBatches(ChatDeletionManager.DeletionJob job, ChatDeletionTask.ProgressListener progress) {
        ChatDeletionManager.DeletionJob currentJob = job;
        // A non-positive block size is logged and replaced by a copy of the job with block size
        // 100 instead of failing.
        if (job.blockSize <= 0) {
            Log.e("msgstore/deletemsgs/batches block size is not positive:" + job.blockSize + " for jid:" + job.jid);
            currentJob = new ChatDeletionManager.DeletionJob(job.id, job.jid, 100, job.deletedMessageId, job.deletedStarredMessageId, job.categories, job.deleteFiles);
        }
        Preconditions.checkNotMainThread();
        Stopwatch stopwatch = new Stopwatch("msgstore/deletemsgs/batches");
        progress.onStart();
        // The total is counted before the lock is taken and is used only in the final log line.
        int totalMessages = this.deletionManager.countMessages(currentJob.jid);
        this.readLock.lock();
        int deleted = 0;
        boolean hasMessagesToDelete;
        try {
            // The row id of the plaintext-disabled notice is looked up once, before any batch; it
            // is -1 when the chat has none.
            int plaintextMessageId = getPlaintextDisabledMessageId(currentJob.jid);
            this.messageCache.evictChat(currentJob.jid);
            String categories;
            if (!TextUtils.isEmpty(currentJob.categories)) {
                categories = currentJob.categories;
            } else {
                categories = "null";
            }
            Database writable = this.databaseHelper.getWritableDatabase();
            CursorResult batch = null;
            while (true) {
                // Cancellation is checked before each batch, and a cancelled run reports messages
                // still left.
                if (progress.isCancelled()) {
                    hasMessagesToDelete = true;
                    break;
                }
                int count;
                try {
                    batch = this.deletionManager.nextBatch(currentJob);
                    // nothing left, or only the kept plaintext-disabled message remains
                    if (batch.reference == 1L || currentJob.keepPlaintextMessage && batch.reference == plaintextMessageId && batch.cursor.getCount() == 1) {
                        hasMessagesToDelete = false;
                        break;
                    }
                    // Files are released and key ids gathered before the transaction opens.
                    deleteMediaFiles(batch.cursor, currentJob.jid, currentJob.deleteFiles);
                    Collection<String> rows = getJidsFromCursor(batch.cursor);
                    writable.beginTransaction();
                    boolean includePlaintext;
                    // When the notice must be kept and this batch reaches down to it, the where
                    // clause from getBatchDeleteWhere takes a seventh argument holding the
                    // notice's row id.
                    if (currentJob.keepPlaintextMessage && batch.reference <= plaintextMessageId) {
                        includePlaintext = true;
                    } else {
                        includePlaintext = false;
                    }
                    String[] args = new String[includePlaintext ? 7 : 6];
                    args[0] = currentJob.jid.raw;
                    args[1] = String.valueOf(currentJob.deletedMessageId);
                    args[2] = String.valueOf(currentJob.deletedStarredMessageId);
                    args[3] = categories;
                    args[4] = categories;
                    args[5] = String.valueOf(batch.reference);
                    if (includePlaintext) {
                        args[6] = String.valueOf(plaintextMessageId);
                    }
                    count = writable.delete("messages", MessageQueries.getBatchDeleteWhere(includePlaintext), args);
                    // A batch that deletes nothing stops the loop, since the next batch would find
                    // the same rows. The result then reports messages still left.
                    if (count == 0) {
                        Log.w("msgstore/deletemsgs/batches stopped at ref:" + batch.reference);
                        hasMessagesToDelete = true;
                        break;
                    }
                    this.thumbnailStore.deleteForRows(currentJob.jid, rows);
                    writable.setTransactionSuccessful();
                } finally {
                    // The batch cursor is closed and any unfinished transaction rolled back, once
                    // per batch, whatever happened.
                    if (batch != null && batch.cursor != null) {
                        batch.cursor.close();
                    }
                    if (writable.inTransaction()) {
                        writable.endTransaction();
                    }
                }
                // Progress is cumulative: batches of 100, 100 and 37 report 100, 200 and 237.
                deleted += count;
                progress.onProgress(deleted);
            }
            // Frequents are cleared only for a run that was not cancelled.
            if (!progress.isCancelled()) {
                this.frequents.remove(currentJob.jid);
            }
            this.messageCache.evictChat(currentJob.jid);
        } finally {
            this.readLock.unlock();
        }
        // onFinish runs after the lock is released, whether the run finished, stopped or was
        // cancelled.
        progress.onFinish();
        Log.i("msgstore/deletemsgs/batches " + currentJob.jid + " haveMessagesToDelete:" + hasMessagesToDelete + " timeSpent:" + stopwatch.elapsed() + " currentMessages:" + deleted + " totalMessages:" + totalMessages);
        return !hasMessagesToDelete;
    }

    /**
     * Marks an own message as received by the server: status 4, the server timestamp and the
     * recipient count, in memory and in its row. It returns false for incoming keys, for unknown
     * messages, and when MessageStatus.compare ranks the current status at 4 or above, so a later
     * status is never lowered.
     */
    final boolean markReceivedByServer(MessageKey messageKey, int recipientCount, long serverTimestamp) {
        if (!messageKey.fromMe) {
            Log.e("msgstore/receivedbyserver/error " + messageKey.jid + " " + messageKey.id);
            return false;
        }
        Message2 message = getMessageByKey(messageKey);
        if (message == null) {
            Log.w("msgstore/receivedbyserver/nosuchmessage: " + messageKey);
            return false;
        }
        if (MessageStatus.compare(message.status, 4) >= 0) {
            Log.w("msgstore/receivedbyserver/statusdowngrade: " + messageKey + " current:" + message.status + " new:4");
            return false;
        }
        message.setStatus(4);
        message.receiptServerTimestamp = serverTimestamp;
        message.recipientCount = recipientCount;
        boolean updateStatusList;
        // For an own status that is still the newest one in getMyStatus, the status timestamp
        // moves to the server time in memory and, further down, in status_list.
        if (JidUtils.isStatus(message.key.jid)) {
            StatusInfo myStatus = this.statusStore.getMyStatus();
            if (myStatus == null || myStatus.rowId != message.rowId) {
                updateStatusList = false;
            } else {
                myStatus.timestamp = serverTimestamp;
                updateStatusList = true;
            }
        } else {
            updateStatusList = false;
        }
        // The delay from the message timestamp to the current server time, in milliseconds, goes
        // to the stats reporter with the stored send count. Example: sent at 1000 with server time
        // 3500 gives 2500.
        long delay = MessageColumns.currentServerTime(this.clock) - message.timestamp;
        Log.i("msgstore/receivedbyserver/receipt/server/delay " + delay + " id=" + messageKey.id);
        this.statsReporter.reportDelivery(message, 1, getSendCount(message.key), delay, false);
        // notifyChanged is called before the row is written.
        this.notifier.notifyChanged(message, -1);
        this.readLock.lock();
        try {
            this.statements.prepare();
            SQLiteStatement sQLiteStatement;
            // Broadcast-list messages use updateBroadcastReceipt, which binds the message
            // timestamp in slot 4 where the regular statement binds the raw jid.
            if (JidUtils.isBroadcastList(message.key.jid)) {
                sQLiteStatement = this.statements.updateBroadcastReceipt;
                sQLiteStatement.bindLong(1, message.status);
                sQLiteStatement.bindLong(2, serverTimestamp);
                sQLiteStatement.bindLong(3, message.recipientCount);
                sQLiteStatement.bindLong(4, message.timestamp);
                sQLiteStatement.bindLong(5, message.key.fromMe ? 1L : 0L);
                sQLiteStatement.bindString(6, message.key.id);
            } else {
                String rawJid = Preconditions.checkNotNull(message.key.jid).raw;
                sQLiteStatement = this.statements.updateReceipt;
                sQLiteStatement.bindLong(1, message.status);
                sQLiteStatement.bindLong(2, serverTimestamp);
                sQLiteStatement.bindLong(3, message.recipientCount);
                sQLiteStatement.bindString(4, rawJid);
                sQLiteStatement.bindLong(5, message.key.fromMe ? 1L : 0L);
                sQLiteStatement.bindString(6, message.key.id);
            }
            sQLiteStatement.execute();
            if (updateStatusList) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put("timestamp", Long.valueOf(serverTimestamp));
                this.databaseHelper.getWritableDatabase().update("status_list", contentValues, "key_remote_jid=?", new String[]{""});
            }
            // Cached copies of a broadcast message take the new status too. A copy matches when
            // groupReceipt is set, it is own, and its timestamp and key id are the same.
            if (JidUtils.isBroadcastList(message.key.jid)) {
                this.messageCache.forEachCached(cached -> {
                    if (cached.groupReceipt && cached.timestamp == message.timestamp && cached.key.fromMe && cached.key.id.equals(message.key.id)) {
                        cached.setStatus(message.status);
                    }
                });
            }
        } finally {
            this.readLock.unlock();
        }
        // A payment's temporary info is removed from tmp_transactions. Anything other than exactly
        // one deleted row is logged.
        if (message.paymentTransaction != null && message.paymentTransaction.tmpInfo != null) {
            PaymentStore store = this.paymentStore;
            String tmpId = message.paymentTransaction.tmpInfo.getId();
            if (!TextUtils.isEmpty(tmpId) && store.databaseHelper.getReadableDatabase().delete("tmp_transactions", "tmp_id=?", new String[]{tmpId}) != 1) {
                Log.w("PAY: PaymentStore removePaymentTransactionTmpInfo could not delete: " + tmpId);
            }
        }
        return true;
    }

    /**
     * Rewrites the row of message2.quoted with the updateQuoted statement in a transaction, then
     * refreshes the loader's copy of message2. It returns false when binding throws IOException,
     * and the transaction then rolls back.
     */
    final boolean removeMessageCallLog(Message2 message2) {
        this.readLock.lock();
        try {
            Database database = null;
            try {
                database = this.databaseHelper.getWritableDatabase();
                this.statements.prepare();
                database.beginTransaction();
                SQLiteStatement sQLiteStatement = this.statements.updateQuoted;
                this.statementBinder.bindUpdate(message2.quoted, sQLiteStatement);
                sQLiteStatement.execute();
                database.setTransactionSuccessful();
                this.messageLoader.refresh(message2);
                return true;
            } catch (IOException e) {
                Log.e(e);
                return false;
            } finally {
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            }
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Updates a payment request's transaction when a decline or cancel arrives for it. With the
     * request message stored, the update goes through updateForMessage against the old status and
     * notifies change 16. Without it, the transaction alone is updated and
     * PaymentRequestUpdatedTask is posted to the payments worker. It returns false when the
     * transaction is unknown, was not responded to by this message, is refused by
     * handlePaymentDeclined, or is not written.
     */
    public final synchronized boolean markPaymentRequestResponded(Message2 message2, String messageId) {
        PaymentTransaction transaction = this.paymentTransactionStore.getTransaction(messageId, null);
        if (transaction != null && transaction.isRespondedBy(message2)) {
            Message2 requestMessage = getMessageForTransaction(transaction);
            if (requestMessage != null) {
                int oldStatus = transaction.status;
                if (handlePaymentDeclined(this, message2, transaction)) {
                    transaction.updatedTime = this.clock.currentTimeMillis();
                    requestMessage.paymentTransaction = transaction;
                    if (this.paymentTransactionStore.updateForMessage(requestMessage.key, requestMessage.paymentTransaction, oldStatus, 0L, 0)) {
                        Log.i("PAY: msgStore/markPaymentRequestMessageResponded request message id: " + transaction.messageId);
                        this.notifier.notifyChanged(requestMessage, 16);
                        return true;
                    }
                }
                return false;
            }
            if (handlePaymentDeclined(this, message2, transaction)) {
                transaction.updatedTime = this.clock.currentTimeMillis();
                if (this.paymentTransactionStore.update(transaction)) {
                    Log.i("PAY: msgStore/markPaymentRequestMessageResponded request message id: " + transaction.messageId);
                    PaymentsNotifier notifier = this.paymentsNotifier;
                    notifier.worker.post(new PaymentRequestUpdatedTask(notifier, transaction));
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Creates a plaintext-disabled notice for jid with factory code 19 and the given type and
     * time. It queues MessageRetryTask for the notice on the worker, then stores it through
     * addMessageAndNotify. Broadcast jids get no notice. The result is true only when storing the
     * notice created a new chat.
     */
    private boolean addPlaintextDisabledMessageWithType(Jid jid, int plaintextType, Long plaintextTime) {
        if (JidUtils.isBroadcastJid(jid)) {
            return false;
        }
        PlaintextDisabledHelper helper = this.plaintextHelper;
        String rawJid = jid.raw;
        Message2 message = helper.messageFactory.create(rawJid, helper.clock.currentTimeMillis(), 19);
        message.setPlaintextType(plaintextType);
        message.plaintextTime = plaintextTime;
        this.messageWorker.execute(new MessageRetryTask(this, message));
        Log.i("added plaintext disabled message; jid=" + jid);
        return addMessageAndNotify(message, -1);
    }

    /**
     * Stars the chat's own notices, matched by media type 0, status 6 and media size 19. It
     * returns true when at least one row changed.
     */
    private boolean starPlaintextDisabledMessages(String rawJid) {
        this.readLock.lock();
        try {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("starred", Integer.valueOf(1));
            return this.databaseHelper.getWritableDatabase().update("messages", contentValues, "key_remote_jid=? AND key_from_me=1 AND media_wa_type=0 AND status=6 AND media_size=19", new String[]{rawJid}) > 0;
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Counts the chat's rows that pass the same visibility rule as the message queries, leaving
     * out media type 8. It returns 0 when the cursor is empty.
     */
    final long countMessages(Jid jid) {
        String rawJid = jid.raw;
        // The raw jid fills all five placeholders because each subquery names the chat again.
        String[] strArr = {rawJid, rawJid, rawJid, rawJid, rawJid};
        this.readLock.lock();
        try {
            try (Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE key_remote_jid=? AND media_wa_type!=8 AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)", strArr)) {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            }
        } finally {
            this.readLock.unlock();
        }
        return 0L;
    }

    /**
     * Two modes. With reference 1 it returns the newest visible rows, at most limit, newest first,
     * and sets reference to the smallest _id among them, read from column 33, which is _id in this
     * column order. Otherwise it returns every visible row with _id at or above reference, newest
     * first, with no limit. Example: rows 10 to 200 with limit 50 give rows 200 down to 151 and
     * reference 151.
     */
    private CursorResult queryMessagesByRef(String rawJid, long reference, int limit) {
        boolean filter;
        if (!JidUtils.isStatusRawJid(rawJid) && !JidUtils.isGroupRawJid(rawJid)) {
            filter = true;
        } else {
            filter = false;
        }
        Cursor cursor;
        if (reference == 1L) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id FROM messages WHERE key_remote_jid=? AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)");
            MessageQueries.appendFilter(stringBuilder, filter);
            String sql = stringBuilder.append(" ").append("ORDER BY _id DESC").append(" LIMIT ?").toString();
            Stopwatch stopwatch = new Stopwatch("msgstore/messages/indexed " + rawJid);
            String[] strArr = {rawJid, rawJid, rawJid, rawJid, rawJid, String.valueOf(limit)};
            this.readLock.lock();
            try {
                cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql, strArr);
                if (cursor.moveToLast()) {
                    reference = cursor.getLong(33);
                }
                cursor.moveToFirst();
            } finally {
                this.readLock.unlock();
            }
            stopwatch.elapsed();
        } else {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("SELECT key_from_me, key_id, status, needs_push, data, timestamp, media_url, media_mime_type, media_wa_type, media_size, media_name, media_caption, media_hash, media_duration, origin, latitude, longitude, thumb_image, remote_resource, raw_data, recipient_count, participant_hash, starred, quoted_row_id, mentioned_jids, multicast_id, edit_version, receipt_server_timestamp, media_enc_hash, payment_transaction_id, forwarded, preview_type, received_timestamp, _id FROM messages WHERE key_remote_jid=? AND IFNULL((messages._id>IFNULL((SELECT deleted_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) OR (messages._id>IFNULL((SELECT deleted_starred_message_id FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1), 1) AND messages.starred=1) OR ((SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) IS NOT NULL AND (SELECT deleted_chat_jobs.deleted_message_categories FROM deleted_chat_jobs WHERE deleted_chat_jobs.key_remote_jid=? ORDER BY _id DESC LIMIT 1) NOT LIKE '%\"'|| messages.media_wa_type ||'\"%')), 0)");
            MessageQueries.appendFilter(stringBuilder2, filter);
            String sql2 = stringBuilder2.append(" ").append("AND _id>=? ").append("ORDER BY _id DESC").toString();
            Stopwatch stopwatch2 = new Stopwatch("msgstore/messages " + rawJid);
            String[] strArr2 = {rawJid, rawJid, rawJid, rawJid, rawJid, String.valueOf(reference)};
            this.readLock.lock();
            try {
                cursor = this.databaseHelper.getReadableDatabase().rawQuery(sql2, strArr2);
            } finally {
                this.readLock.unlock();
            }
            stopwatch2.elapsed();
        }
        // An empty result is reported to the loader through onChatEmpty before the cursor is
        // returned.
        if (cursor.getCount() == 0) {
            this.messageLoader.onChatEmpty(rawJid);
        }
        return new CursorResult(reference, cursor);
    }

    /**
     * Returns the raw jid stored for the row id, or null when no row has it.
     */
    public final String getJidForMessage(long rowId) {
        this.readLock.lock();
        Database database = this.databaseHelper.getReadableDatabase();
        try {
            try (Cursor cursor = database.rawQuery("SELECT key_remote_jid FROM messages WHERE _id=?", new String[]{Long.toString(rowId)})) {
                String rawJid = null;
                int columnIndex = cursor.getColumnIndex("key_remote_jid");
                if (cursor.moveToNext()) {
                    rawJid = cursor.getString(columnIndex);
                }
                return rawJid;
            }
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Lists the distinct chat jids that have stored messages, skipping the -1 value and the status
     * broadcast.
     */
    public final Collection<Jid> getChatJids() {
        ArrayList<Jid> arrayList = new ArrayList<>();
        this.readLock.lock();
        try {
            Database database = Preconditions.checkNotNull(this.databaseHelper.getReadableDatabase());
            try (Cursor cursor = database.rawQuery("SELECT DISTINCT key_remote_jid FROM messages WHERE key_remote_jid!=-1 AND key_remote_jid != 'status@broadcast'", null)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        arrayList.add(this.jidFactory.get(cursor.getString(0)));
                    }
                }
            }
        } finally {
            this.readLock.unlock();
        }
        return arrayList;
    }

    /**
     * The status is captured when the task is built, not when it runs.
     */
    public final void postMessageUpdate(Message2 message2) {
        this.handler.post(new MessageStatusTask(this, message2, message2.status));
    }

    /**
     * Only logs the serverError flag; nothing else is updated.
     */
    public final void update() {
        Log.w("msgstore/update server-error " + this.serverError);
    }

    /** Writes status to the stored message of key. */
    public final void update(MessageKey key, int status) {
        // Writes the row directly, without the read lock, the caches or any notification. A key
        // with no row changes nothing.
        ContentValues values = new ContentValues(1);
        values.put("status", status);
        this.databaseHelper.getWritableDatabase().update("messages", values, "key_remote_jid=? AND key_from_me=? AND key_id=?",
                new String[]{Preconditions.checkNotNull(key.jid).raw, key.fromMe ? "1" : "0", key.id});
    }

    /** A received text message needs a text or a question; the rest is not stored. */
    public final boolean validateMessage(Message2 message, String question) {
        if (TextUtils.isEmpty(message.getText()) && TextUtils.isEmpty(question)) {
            Log.w("msgstore/validate/empty-text " + message.key);
            return false;
        }
        return true;
    }

    /**
     * True when no message is stored for the key, or when the loader reports the stored one as
     * deleted.
     */
    public final boolean isMessageGone(MessageKey messageKey) {
        Message2 message = getMessageByKey(messageKey);
        return message == null || this.messageLoader.isDeleted(message);
    }

    /** Writes the changed message's row again. */
    public final void updateMessage(Message2 message) {
        // Passes -1 as the code, so no broadcast copies are made and a broadcast-list message is
        // updated through updateBroadcastMessage.
        addMessageInBackground(message, -1);
    }

    /**
     * Rewrites a stored message's row and its side data in one transaction. The second argument is
     * a status-like code. For an own broadcast-list message that is not a status, a code of 4 or 1
     * first inserts one copy per recipient listed in remoteResource; any other code updates the
     * list row with updateBroadcastMessage. Other messages use updateMessage. It returns true when
     * the transaction committed.
     */
    public final boolean addMessageInBackground(Message2 message2, int i) {
        this.readLock.lock();
        boolean updated = false;
        int copies = 0;
        try {
            Database database = null;
            try {
                database = this.databaseHelper.getWritableDatabase();
                this.statements.prepare();
                database.beginTransaction();
                boolean multicast;
                // multicast covers own group-receipt messages in the broadcast namespace, status
                // broadcasts excluded.
                if (message2.key.fromMe && message2.groupReceipt && JidUtils.isBroadcastOrStatus(message2.key.jid) && !JidUtils.isStatus(message2.key.jid)) {
                    multicast = true;
                } else {
                    multicast = false;
                }
                boolean receiptStatus;
                if (i != 4 && i != 1) {
                    receiptStatus = false;
                } else {
                    receiptStatus = true;
                }
                if (multicast && receiptStatus) {
                    // Each comma-separated recipient gets a copy keyed by its own jid with the
                    // same id, with remoteResource pointing back to the list and no sender id,
                    // inserted and added to its chat. Example: a,b,c yields three copies and
                    // copies 3. A copy that already exists raises a constraint error, which is
                    // logged, and that copy is not counted.
                    for (String recipient : message2.remoteResource.split(",")) {
                        try {
                            MessageKey copyKey = new MessageKey(this.jidFactory.get(recipient), true, message2.key.id);
                            Preconditions.checkArgument(message2 instanceof MessageCreator);
                            Message2 copy = ((MessageCreator) message2).create(copyKey);
                            copy.senderId = null;
                            copy.remoteResource = Preconditions.checkNotNull(message2.key.jid).raw;
                            insertMessageRecord(copy);
                            insertMessageIntoChat(database, copy);
                            copies++;
                        } catch (SQLiteConstraintException e) {
                            Log.i("msgstore/updatemessageinbackground duplicate", e);
                        }
                    }
                }
                // A transaction waiting to sync gets its id and loses the pending flag, and the
                // request it fulfils may be marked, all before the row is written.
                if (message2.paymentTransaction != null && message2.paymentTransaction.isPendingSync()) {
                    updatePaymentTransactionId(message2, this.paymentTransactionStore.getOrCreateTransactionId(message2, true), false);
                    message2.paymentTransaction.setPendingSync(false);
                    handlePaymentRequestFulfilled(message2);
                }
                SQLiteStatement sQLiteStatement;
                if (multicast && !receiptStatus) {
                    sQLiteStatement = this.statements.updateBroadcastMessage;
                    MessageStatementBinder binder = this.statementBinder;
                    // Slots follow the broadcast update statement: status, a fixed 2, data across
                    // 3 and 4, then timestamp, media fields, location, mentions, participant hash,
                    // raw data, and the key id in 20.
                    sQLiteStatement.bindLong(1, message2.status);
                    sQLiteStatement.bindLong(2, 2L);
                    MessageStatementBinder.bindData(message2, sQLiteStatement, 4, 3);
                    sQLiteStatement.bindLong(5, message2.timestamp);
                    MessageStatementBinder.bindNullable(6, message2.getMediaUrl(), sQLiteStatement);
                    MessageStatementBinder.bindNullable(7, message2.getMediaMimeType(), sQLiteStatement);
                    sQLiteStatement.bindLong(8, message2.mediaType);
                    sQLiteStatement.bindLong(9, message2.getMediaSize());
                    MessageStatementBinder.bindNullable(10, message2.getMediaName(), sQLiteStatement);
                    MessageStatementBinder.bindNullable(11, message2.getMediaCaption(), sQLiteStatement);
                    MessageStatementBinder.bindNullable(12, message2.getMediaHash(), sQLiteStatement);
                    sQLiteStatement.bindLong(13, message2.getMediaDuration());
                    sQLiteStatement.bindLong(14, message2.origin);
                    sQLiteStatement.bindDouble(15, message2.getLatitude());
                    sQLiteStatement.bindDouble(16, message2.getLongitude());
                    MessageStatementBinder.bindNullable(17, ListJoiner.join(message2.mentionedJids), sQLiteStatement);
                    MessageStatementBinder.bindNullable(18, binder.encoder.encode(message2.getParticipantHash()), sQLiteStatement);
                    MessageStatementBinder.bindNullable(19, message2.getRawData(), sQLiteStatement);
                    sQLiteStatement.bindString(20, message2.key.id);
                } else {
                    sQLiteStatement = this.statements.updateMessage;
                    this.statementBinder.bindUpdate(message2, sQLiteStatement);
                }
                // A pending thumbnail is saved when it has data and deleted otherwise. The pending
                // flag is read under the thumbnail's monitor and cleared afterwards.
                Thumbnail thumbnail = message2.getThumbnail();
                if (thumbnail != null) {
                    boolean pending;
                    synchronized (thumbnail) {
                        pending = thumbnail.pending;
                    }
                    if (pending) {
                        if (thumbnail.getData() != null) {
                            this.thumbnailStore.save(thumbnail.getData(), message2.key);
                        } else {
                            this.thumbnailStore.deleteForMessage(message2);
                        }
                        thumbnail.clearPending();
                    }
                }
                // A video's pending sidecar is saved the same way.
                if (message2 instanceof VideoMessage) {
                    Sidecar sidecar = ((VideoMessage) message2).getSidecar();
                    boolean pending;
                    synchronized (sidecar) {
                        pending = sidecar.pending;
                    }
                    if (pending) {
                        this.sidecarStore.save(sidecar.getData(), message2.key);
                        sidecar.clearPending();
                    }
                }
                if (message2 instanceof CallMessage) {
                    this.callLogStore.saveCallLog((CallMessage) message2);
                } else if (message2 instanceof MissedCallMessage) {
                    this.missedCallLogStore.saveCallLog((MissedCallMessage) message2);
                }
                sQLiteStatement.execute();
                database.setTransactionSuccessful();
                this.messageLoader.refresh(message2);
                updated = true;
            } catch (IOException e) {
                Log.e(e);
            } finally {
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            }
        } finally {
            this.readLock.unlock();
        }
        // After the lock is released, each new copy adds a shared reference to the message's file,
        // and likewise to a quoted media file.
        if (message2 instanceof MediaMessage && copies > 0) {
            File file = Preconditions.checkNotNull(((MediaMessage) message2).mediaData).file;
            if (file != null) {
                this.mediaFiles.addReferences(file, copies, true);
            }
        }
        if (message2.quoted instanceof MediaMessage && copies > 0) {
            File file2 = Preconditions.checkNotNull(((MediaMessage) message2.quoted).mediaData).file;
            if (file2 != null) {
                this.mediaFiles.addReferences(file2, copies, true);
            }
        }
        return updated;
    }

    /**
     * Fills message from the stored duplicate with copyFrom and rewrites the row with code 5. On
     * success it notifies change 5, posts ReceiptDeleteTask for the chat, and acknowledges the
     * message. The ack is a read ack when read receipts are on for the chat and either the chat's
     * lastReadRowId has reached the message or its status is 13; otherwise it is a delivery ack.
     * It returns whether the row was rewritten.
     */
    private boolean mergeMessage(Message2 message, Message2 existing) {
        message.copyFrom(existing);
        // A transaction waiting for an update is switched to pending sync, so
        // addMessageInBackground assigns its id.
        if (message.paymentTransaction != null && message.paymentTransaction.isPendingUpdate()) {
            message.paymentTransaction.setPendingSync(true);
        }
        boolean updated = addMessageInBackground(message, 5);
        boolean ackedAsRead = false;
        if (updated) {
            this.notifier.notifyChanged(message, 5);
            Jid jid = message.key.jid;
            this.notifier.chatHandler.post(new ReceiptDeleteTask(this, jid));
            if (this.readReceipts.shouldSendReadReceipts(jid)) {
                ChatInfo chat = this.chatStore.get(jid);
                if (chat != null && chat.lastReadRowId >= message.rowId || message.status == 13) {
                    this.messageAcker.ackRead(message);
                    ackedAsRead = true;
                }
            }
            if (!ackedAsRead) {
                this.messageAcker.ackDelivered(message);
            }
            return true;
        }
        return false;
    }

    /**
     * Reads send_count for the key's row, giving 0 when there is no row or the column is null.
     */
    public final int getSendCount(MessageKey messageKey) {
        this.readLock.lock();
        String rawJid = Preconditions.checkNotNull(messageKey.jid).raw;
        try {
            try (Cursor cursor = this.databaseHelper.getReadableDatabase().query("messages", new String[]{"send_count"}, "key_remote_jid=? AND key_from_me=? AND key_id=?", new String[]{rawJid, messageKey.fromMe ? "1" : "0", messageKey.id}, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getInt(0);
                }
            }
        } finally {
            this.readLock.unlock();
        }
        return 0;
    }

    /**
     * Deletes the media directory, then removes the external MediaStore entries whose path starts
     * with that directory. Provider rejections are logged. A null content resolver stops the
     * method after the files are gone, and a null directory does nothing.
     */
    public final void deleteAllMedia() {
        File mediaDirectory = this.mediaStorage.getMediaDirectory();
        if (mediaDirectory != null) {
            CacheFileUtils.deleteRecursively(mediaDirectory);
            Uri contentUri = MediaStore.Files.getContentUri("external");
            ContentResolver contentResolver = this.systemServices.getContentResolver();
            if (contentResolver == null) {
                Log.w("msgstore/delete-all-media cr=null");
                return;
            }
            try {
                // The LIKE pattern is the directory path followed by %, which is a prefix match.
                contentResolver.delete(contentUri, "_data LIKE ?||'%'", new String[]{mediaDirectory.getAbsolutePath()});
            } catch (UnsupportedOperationException | IllegalArgumentException | SecurityException e) {
                Log.e("msgstore/delete-all-media", e);
            }
        }
    }

    /**
     * Entry point for a new message with no send code. After validation, a non-status message that
     * opens a chat gets a plaintext-disabled notice stored first, so the notice's row id is lower.
     * The message then goes to dispatchAddMessage and is stored. The result is true when storing
     * created a new chat, whether through the message or through the notice.
     */
    public final boolean addMessage(Message2 message2) {
        MessageColumns.validate(message2);
        boolean plaintextAdded;
        if (!JidUtils.isStatus(message2.key.jid)) {
            // Soft hyphens, U+00AD, are stripped from plain text messages when TextCompat asks for
            // it.
            if (TextCompat.shouldStripSoftHyphens() && message2.isTextMessage() && message2.subtype == 0 && Preconditions.checkNotNull(message2.getText()).contains("\u00ad")) {
                message2.setText(message2.getText().replace("\u00ad", ""));
            }
            Preconditions.checkNotNull(message2.key.jid);
            // Hidden messages and messages from blocked jids skip the notice step, but are still
            // dispatched and stored.
            if (!MessageColumns.isHiddenFromChatList(message2) && !this.contactBlocker.isBlocked(message2.key.jid)) {
                if (!this.chatStore.containsChat(message2.key.jid)) {
                    // Groups get a notice only while groupParticipantsStore.isMember holds for the
                    // group.
                    if (!JidUtils.isGroup(message2.key.jid) || this.groupParticipantsStore.isMember(message2.key.jid)) {
                        plaintextAdded = addPlaintextDisabledMessageWithType(message2.key.jid, message2.plaintextType, message2.plaintextTime);
                    } else {
                        plaintextAdded = false;
                    }
                } else {
                    // A known chat whose last row id is 1 queues a MessageDelayTask on the
                    // plaintext helper instead of adding a notice now.
                    if (this.messageIndex.getLastMessageRowId(message2.key.jid) == 1L) {
                        this.plaintextHelper.queueForEmptyChat(message2.key.jid, new MessageDelayTask(this, message2));
                    }
                    plaintextAdded = false;
                }
            } else {
                plaintextAdded = false;
            }
            dispatchAddMessage(message2, -1);
        } else {
            // Status messages are not dispatched; an own status is only queued on the message
            // worker.
            plaintextAdded = false;
            if (message2.key.fromMe) {
                // An own status goes out from the message thread (to the contacts its privacy names).
                this.messageWorker.execute(new StatusUpdateTask(this, message2));
            }
        }
        return addMessageAndNotify(message2, -1) || plaintextAdded;
    }

    /**
     * Like addMessage but with a send code i, no validation and no soft-hyphen stripping. Status
     * messages are only stored, and broadcast, hidden and blocked messages are dispatched and
     * stored without the notice step.
     */
    public final boolean insertMessage(Message2 message2, int i) {
        boolean result;
        if (JidUtils.isStatus(message2.key.jid)) {
            result = addMessageAndNotify(message2, i);
        } else if (!MessageColumns.isHiddenFromChatList(message2) && !this.contactBlocker.isBlocked(Preconditions.checkNotNull(message2.key.jid)) && !JidUtils.isBroadcastJid(message2.key.jid)) {
            boolean plaintextAdded;
            if (!this.chatStore.containsChat(message2.key.jid)) {
                if (!JidUtils.isGroup(message2.key.jid) || this.groupParticipantsStore.isMember(message2.key.jid)) {
                    plaintextAdded = addPlaintextDisabledMessageWithType(message2.key.jid, message2.plaintextType, message2.plaintextTime);
                } else {
                    plaintextAdded = false;
                }
            } else {
                if (this.messageIndex.getLastMessageRowId(message2.key.jid) == 1L) {
                    this.plaintextHelper.queueForEmptyChat(message2.key.jid, new MessageDelayTask(this, message2));
                }
                plaintextAdded = false;
            }
            dispatchAddMessage(message2, i);
            result = addMessageAndNotify(message2, i) || plaintextAdded;
        } else {
            dispatchAddMessage(message2, i);
            result = addMessageAndNotify(message2, i);
        }
        return result;
    }

    /**
     * Unstars the chat's own notices, the same rows that starPlaintextDisabledMessages stars. It
     * returns true when any row changed.
     */
    final boolean clearStarred(Jid jid) {
        this.readLock.lock();
        try {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("starred", Integer.valueOf(0));
            return this.databaseHelper.getWritableDatabase().update("messages", contentValues, "key_remote_jid=? AND key_from_me=1 AND media_wa_type=0 AND status=6 AND media_size=19", new String[]{jid.raw}) > 0;
        } finally {
            this.readLock.unlock();
        }
    }

    /** Rebuilds the chat's row from its stored messages. */
    public final ChatInfo clearChat(Jid jid) {
        return updateChatList(jid);
    }

    /**
     * Resets the ChatInfo and rebuilds it from the newest stored row: a fresh mod tag, the last
     * message when it is not hidden from the chat list, and read, receipt and table pointers all
     * set to that row. It returns null when the chat is not in the store; otherwise it returns the
     * chat after the row write, whose failure is only logged.
     */
    final ChatInfo updateChatList(Jid jid) {
        ChatInfo chat = this.chatStore.get(jid);
        if (chat == null) {
            return null;
        }
        long lastRowId = this.messageIndex.getLastMessageRowId(jid);
        int modTag = ModTagGenerator.next();
        // The reset and the new values are applied under the chat's monitor.
        synchronized (Preconditions.checkNotNull(this.chatStore.get(jid))) {
            chat.reset();
            chat.modTag = modTag;
            if (lastRowId != 1L) {
                chat.lastMessage = getMessageById(lastRowId);
                if (chat.lastMessage != null) {
                    if (!MessageColumns.isHiddenFromChatList(chat.lastMessage)) {
                        chat.lastMessageRowId = lastRowId;
                    } else {
                        chat.lastMessage = null;
                    }
                    // Even when the last message is hidden, its row still sets the read, receipt
                    // and table pointers.
                    chat.lastReadRowId = lastRowId;
                    chat.lastReadReceiptSentRowId = lastRowId;
                    chat.lastMessageTableId = lastRowId;
                }
            }
        }
        ChatListWriter writer = this.chatListWriter;
        int updated;
        if (!writer.isNewSchemaReady()) {
            updated = writer.updateLegacyValues(chat.getLegacyValues(null), chat.jid);
        } else {
            updated = writer.updateNewValues(chat.getNewValues(null), chat.jid);
            if (updated > 0) {
                writer.updateLegacyValues(chat.getLegacyValues(null), chat.jid);
            } else {
                updated = 0;
            }
        }
        Log.i("msgstore/updateChatListTable/updated:" + updated);
        return chat;
    }

    /**
     * Stores one message together with its chat or status data in a transaction and reports the
     * outcome as an AddResult. retries is how many disk I/O retries remain. addMessageAndNotify
     * passes 1, so one failure closes the database, resets the statements and tries once more, and
     * a second failure reports the disk error and throws.
     */
    private AddResult addMessageInternal(Message2 message2, int retries) {
        boolean isStatus = JidUtils.isStatus(message2.key.jid);
        boolean chatAdded = false;
        if (isStatus) {
            // An expired status returns a success result with no row written.
            if (this.statusStore.isExpired(message2)) {
                Log.i("msgstore/statusexpired/" + message2.key + " timestamp:" + message2.timestamp);
                return new AddResult(true, false, false, false);
            }
            // Incoming statuses from a sender with no contact or no contact id are dropped, also
            // as success with nothing stored. cached is true while the contact's statusCacheExpiry
            // has not passed, and it goes into a StatusFromUnknownEvent.
            if (!message2.key.fromMe && !"0@s.whatsapp.net".equals(message2.remoteResource)) {
                ChatEntry2 contact = this.contactStore.getContactIfExists(message2.remoteResource);
                if (contact == null || contact.contactId == null) {
                    boolean cached;
                    if (contact != null && contact.statusCacheExpiry >= this.clock.currentTimeMillis()) {
                        cached = true;
                    } else {
                        cached = false;
                    }
                    Log.i(new StringBuilder("msgstore/status-from-unknown/ id:").append(message2.key.id).append(" from:")
                            .append(message2.remoteResource).append(" timestamp:").append(message2.timestamp).append(" cached:").append(cached)
                            .append(" contact-is-null:").append(contact == null).toString());
                    FieldStats stats = this.fieldStats;
                    StatusFromUnknownEvent event = new StatusFromUnknownEvent();
                    event.cached = cached;
                    stats.logger.log(event);
                    return new AddResult(true, false, false, false);
                }
                // A known sender's cache expiry is pushed to now plus 7 days (604800000 ms) when
                // it ends less than a day (86400000 ms) after the status timestamp. Example: an
                // expiry at timestamp plus 2 hours is renewed; one at timestamp plus 3 days is
                // left.
                if (contact.statusCacheExpiry < message2.timestamp + 86400000L) {
                    contact.statusCacheExpiry = this.clock.currentTimeMillis() + 604800000L;
                    this.contactStore.updateContacts(Collections.singletonList(contact));
                }
            }
        }
        // For an incoming reply, the message factory attaches the stored original, unless that
        // original has media type 15, 11 or 12.
        if (!message2.key.fromMe && message2.quoted != null) {
            Message2 quotedOriginal = getMessageByKey(message2.quoted.key);
            if (quotedOriginal != null && quotedOriginal.mediaType != 15 && quotedOriginal.mediaType != 11 && quotedOriginal.mediaType != 12) {
                this.messageFactory.attachQuoted(message2, quotedOriginal);
            }
        }
        if (message2.quoted != null) {
            this.paymentTransactionStore.processQuoted(message2.quoted);
        }
        // Group and broadcast-list messages carry the participant hash as senderId, and groups get
        // a recipient count one lower. Example: 6 participants give 5 for a group and 6 for a
        // broadcast list.
        int isGroup = JidUtils.isGroup(message2.key.jid) ? 1 : 0;
        boolean isBroadcast = JidUtils.isBroadcastOrStatus(message2.key.jid) && !JidUtils.isStatus(message2.key.jid);
        if (isGroup != 0 && message2.remoteResource == null && !message2.key.fromMe) {
            Log.e("msgstore/addmsg/error/group/remote_resource is null! " + MessageColumns.describe(message2));
        }
        if (isGroup != 0 || isBroadcast) {
            GroupParticipants participants = this.groupParticipantsStore.getParticipants(message2.key.jid);
            message2.senderId = participants.hash;
            message2.recipientCount = participants.getCount() - isGroup;
        }
        this.readLock.lock();
        boolean unarchived = false;
        int copies = 0;
        boolean success = false;
        boolean duplicate = false;
        boolean retry = false;
        try {
            Database database = null;
            try {
                database = this.databaseHelper.getWritableDatabase();
                this.statements.prepare();
                long currentTimeMillis = System.currentTimeMillis();
                database.beginTransaction();
                long currentTimeMillis2 = System.currentTimeMillis();
                // Measures the wait for beginTransaction; a wait over a minute is logged in
                // seconds.
                long delay = currentTimeMillis2 - currentTimeMillis;
                if (delay > 60000L) {
                    Log.w("msgstore/addmsg/background/transaction-delayed " + delay / 1000L);
                }
                // An own broadcast-list message with status 0 or 2 is marked groupReceipt, and one
                // copy per recipient is written before the list row itself. copies counts them for
                // the file references further down.
                if (JidUtils.isBroadcastList(message2.key.jid)) {
                    if (message2.key.fromMe && (message2.status == 0 || message2.status == 2)) {
                        message2.groupReceipt = true;
                        if (!JidUtils.isStatus(message2.key.jid)) {
                            String rawJid = message2.key.jid.raw;
                            String[] recipients = message2.remoteResource.split(",");
                            for (String recipient : recipients) {
                                MessageKey copyKey = new MessageKey(this.jidFactory.get(recipient), true, message2.key.id);
                                Preconditions.checkArgument(message2 instanceof MessageCreator);
                                Message2 copy = ((MessageCreator) message2).create(copyKey);
                                copy.senderId = null;
                                copy.remoteResource = rawJid;
                                insertMessageRecord(copy);
                                insertMessageIntoChat(database, copy);
                            }
                            copies = recipients.length;
                        }
                    }
                }
                // An own status also gets a side-table row through insertStatus before its message
                // row.
                if (JidUtils.isStatus(message2.key.jid)) {
                    if (message2.key.fromMe) {
                        this.sideTables.insertStatus(database, message2);
                    }
                }
                insertMessageRecord(message2);
                // rowId -1 means the insert failed, and the transaction then ends uncommitted.
                if (message2.rowId != -1L) {
                    // Status messages other than media type 11 update the sender's status_list
                    // entry instead of a chat.
                    if (JidUtils.isStatus(message2.key.jid)) {
                        if (message2.mediaType != 11) {
                            StatusStore store = this.statusStore;
                            store.ensureLoaded();
                            Jid sender = store.jidFactory.parse(message2.remoteResource);
                            StatusInfo existing = store.getStatus(sender);
                            ContentValues contentValues = new ContentValues(4);
                            StatusInfo updatedStatus;
                            // For the first status from a sender, a new StatusInfo is created with
                            // read and receipt pointers one row below this message, reported as
                            // chatAdded.
                            if (existing == null) {
                                updatedStatus = new StatusInfo(store.clock, store.jidFactory, message2);
                                contentValues.put("last_read_message_table_id", Long.valueOf(message2.rowId - 1L));
                                contentValues.put("last_read_receipt_sent_message_table_id", Long.valueOf(message2.rowId - 1L));
                                store.statuses.put(sender.raw, updatedStatus);
                                chatAdded = true;
                            } else {
                                // A known sender's entry is updated under its monitor. An own
                                // status clears the unseen count. An incoming one adds one, the
                                // first unseen sets firstUnreadRowId, and the autodownload limit
                                // follows up to the second. The row values come from a copy taken
                                // under the monitor.
                                synchronized (existing) {
                                    existing.lastMessage = message2;
                                    existing.rowId = message2.rowId;
                                    existing.timestamp = message2.timestamp;
                                    existing.totalCount++;
                                    if (message2.key.fromMe) {
                                        existing.unseenCount = 0;
                                    } else {
                                        existing.unseenCount++;
                                        if (existing.unseenCount == 1) {
                                            existing.firstUnreadRowId = existing.rowId;
                                        }
                                        if (existing.unseenCount <= 2) {
                                            existing.autodownloadLimitRowId = existing.rowId;
                                        }
                                    }
                                    updatedStatus = existing.copy();
                                    chatAdded = false;
                                }
                            }
                            contentValues.put("message_table_id", Long.valueOf(message2.rowId));
                            contentValues.put("timestamp", Long.valueOf(updatedStatus.timestamp));
                            contentValues.put("unseen_count", Integer.valueOf(updatedStatus.unseenCount));
                            contentValues.put("total_count", Integer.valueOf(updatedStatus.totalCount));
                            contentValues.put("first_unread_message_table_id", Long.valueOf(updatedStatus.firstUnreadRowId));
                            contentValues.put("autodownload_limit_message_table_id", Long.valueOf(updatedStatus.autodownloadLimitRowId));
                            Database statusDatabase = store.databaseHelper.getWritableDatabase();
                            // The row is updated, or inserted with its jid when none matched. When
                            // the statuses map then holds a single entry, this message's timestamp
                            // is saved as earliest_status_time.
                            if (statusDatabase.update("status_list", contentValues, "key_remote_jid=?", new String[]{sender.raw}) == 0) {
                                contentValues.put("key_remote_jid", sender.raw);
                                long insertedRowId = statusDatabase.insert("status_list", contentValues);
                                if (store.statuses.size() == 1) {
                                    store.preferences.putLong("earliest_status_time", message2.timestamp);
                                }
                                if (insertedRowId == -1L) {
                                    Log.e("statusmsgstore/addmsg/statuslist/insert/failed gid=" + sender);
                                }
                            }
                        } else {
                            chatAdded = false;
                        }
                        unarchived = false;
                    } else {
                        // unarchived is decided before insertMessageIntoChat, which clears the
                        // archived flag. chatAdded compares the chat store before and after that
                        // call.
                        ChatInfo chat = this.chatStore.get(message2.key.jid);
                        if (chat != null && chat.archived) {
                            unarchived = MessageColumns.unarchives(message2);
                        } else {
                            unarchived = false;
                        }
                        insertMessageIntoChat(database, message2);
                        chatAdded = chat == null && this.chatStore.get(message2.key.jid) != null;
                        // Side tables are written after the chat row, in the same transaction.
                        this.sideTables.insertExtras(database, message2);
                    }
                    database.setTransactionSuccessful();
                    // The message enters the keyed cache only once the transaction has been marked
                    // successful.
                    this.keyedCache.put(message2.key, message2);
                    success = true;
                } else {
                    Log.e("msgstore/addmsg failed to insert!");
                    unarchived = false;
                    success = false;
                }
            } catch (IOException e) {
                Log.e(e);
            } catch (SQLiteConstraintException e) {
                // A constraint failure marks the message as a duplicate, and addMessageAndNotify
                // then decides whether to merge it.
                Log.i("msgstore/addmsg duplicate " + message2.key.id + " ", e);
                duplicate = true;
            } catch (SQLiteDiskIOException e) {
                // A disk I/O error sets up a retry while retries remain. With none left it is
                // reported with code 1 and thrown.
                if (retries == 0) {
                    Log.e(e);
                    this.diskErrorHandler.onDiskError(1);
                    throw e;
                }
                Log.w("msgstore/addmsg/will retry ", e);
                retry = true;
            } catch (SQLiteDatabaseCorruptException e) {
                Log.e(e);
                this.corruptionHandler.onCorrupted();
            } catch (RuntimeException | Error e) {
                Log.e(e);
                throw e;
            } finally {
                if (database != null && database.inTransaction()) {
                    try {
                        database.endTransaction();
                    } catch (SQLiteDatabaseCorruptException e) {
                        Log.e(e);
                        this.corruptionHandler.onCorrupted();
                    } catch (SQLiteException e) {
                        // Errors at commit. A constraint error or an SQL logic error, with retries
                        // left and full-text search ready, sets fts_ready to 0 and adds the
                        // message again with retries 0; if that attempt throws, fts_ready goes
                        // back to 1. Other errors are thrown unless a disk retry is already
                        // pending.
                        Log.e("msgstore/end transaction " + retries, e);
                        boolean isConstraint = e instanceof SQLiteConstraintException;
                        if (!isConstraint && (e.getMessage() == null || !e.getMessage().contains("SQL logic error or missing database"))) {
                            if (!retry) {
                                throw e;
                            }
                        } else {
                            if (retries == 0 || !this.ftsManager.isReady()) {
                                throw e;
                            }
                            // the full-text index is broken: add again without it and rebuild it later
                            this.preferences.putInt("fts_ready", 0);
                            try {
                                AddResult retried = addMessageInternal(message2, 0);
                                this.ftsManager.scheduleRebuild();
                                return retried;
                            } catch (Exception retryFailure) {
                                this.preferences.putInt("fts_ready", 1);
                                throw retryFailure;
                            }
                        }
                    }
                }
            }
            // The retry runs after the transaction has ended and after the helper is closed and
            // the prepared statements reset, still inside this call's read lock.
            if (retry && retries > 0) {
                this.databaseHelper.close();
                this.statements.reset();
                return addMessageInternal(message2, retries - 1);
            }
        } finally {
            this.readLock.unlock();
        }
        // A stored own media message with a file adds one reference with its shared flag, plus one
        // shared reference per broadcast copy.
        if (success && message2 instanceof MediaMessage) {
            MediaData mediaData = Preconditions.checkNotNull(((MediaMessage) message2).mediaData);
            if (message2.key.fromMe && mediaData.file != null) {
                this.mediaFiles.addReferences(mediaData.file, 1, mediaData.shared);
                if (copies > 0) {
                    this.mediaFiles.addReferences(mediaData.file, copies, true);
                }
            }
        }
        // A quoted media file gains a shared reference for the new message, plus one per copy when
        // the message is own.
        if (success && message2.quoted instanceof MediaMessage) {
            MediaData quotedData = ((MediaMessage) message2.quoted).mediaData;
            if (quotedData != null && quotedData.file != null) {
                this.mediaFiles.addReferences(quotedData.file, 1, true);
                if (message2.key.fromMe && copies > 0) {
                    this.mediaFiles.addReferences(quotedData.file, copies, true);
                }
            }
        }
        // A message with an addedListener is queued on pendingList even after a failed or
        // duplicate add.
        if (message2.addedListener != null) {
            PendingMessageList list = this.pendingList;
            synchronized (list.messages) {
                list.messages.add(message2);
            }
        }
        return new AddResult(success, chatAdded, unarchived, duplicate);
    }

    /**
     * Marks the request's transaction when a payment fulfils a request and the payment names a
     * request message id. A completed payment sets status 17 and the update time. The transaction
     * is then written: through updateForMessage against the old status, with change notice 16,
     * when the request message is stored; otherwise through update, with a
     * PaymentRequestUpdatedTask on the payments worker. A counterparty mismatch or an unknown
     * request changes nothing.
     */
    public final synchronized void handlePaymentRequestFulfilled(Message2 message2) {
        if (message2.paymentTransaction != null && !TextUtils.isEmpty(message2.paymentTransaction.requestMessageId) && message2.paymentTransaction.fulfillsRequest()) {
            PaymentTransaction request = this.paymentTransactionStore.getTransaction(message2.paymentTransaction.requestMessageId, null);
            if (request != null) {
                Message2 requestMessage = getMessageForTransaction(request);
                int oldStatus = request.status;
                PaymentCounterparty counterparty = message2.paymentTransaction.counterparty;
                if (!request.counterparty.equals(counterparty)) {
                    return;
                }
                if (requestMessage != null) {
                    if (message2.paymentTransaction.isCompleted()) {
                        request.status = 17;
                        request.updatedTime = this.clock.currentTimeMillis();
                        requestMessage.paymentTransaction = request;
                    }
                    if (this.paymentTransactionStore.updateForMessage(requestMessage.key, Preconditions.checkNotNull(requestMessage.paymentTransaction), oldStatus, 0L, 0)) {
                        Log.i("PAY: msgStore/markPaymentRequestMessageFulfilled request message id: " + request.messageId);
                        this.notifier.notifyChanged(requestMessage, 16);
                        return;
                    }
                } else {
                    if (message2.paymentTransaction.isCompleted()) {
                        request.status = 17;
                        request.updatedTime = this.clock.currentTimeMillis();
                    }
                    if (this.paymentTransactionStore.update(request)) {
                        Log.i("PAY: msgStore/markPaymentRequestMessageFulfilled request message id: " + request.messageId);
                        PaymentsNotifier notifier = this.paymentsNotifier;
                        notifier.worker.post(new PaymentRequestUpdatedTask(notifier, request));
                    }
                }
            }
        }
    }

    /**
     * Writes the message row and its per-message side rows through the shared prepared statements,
     * sets message2.rowId, and throws IOException from binding; the caller holds the transaction.
     * Order matters: the quote is inserted first so its row id can go into quotedRowId. The
     * message row must also exist before the full-text, product, mention, link and call-log rows,
     * which use its row id.
     */
    private void insertMessageRecord(Message2 message2) throws IOException {
        this.jidRowIdStore.getRowId(Preconditions.checkNotNull(message2.key.jid));
        boolean noResource = TextUtils.isEmpty(message2.remoteResource);
        String linkText = null;
        Jid resourceJid;
        if (noResource) {
            resourceJid = null;
        } else {
            resourceJid = this.jidFactory.get(message2.remoteResource);
        }
        if (resourceJid != null) {
            this.jidRowIdStore.getRowId(resourceJid);
        }
        // quotedRowId stays 0 unless a quote is present. The quote's own nested quote is cut, so
        // only one level is stored.
        message2.quotedRowId = 0L;
        if (message2.quoted != null) {
            message2.quoted.quoted = null;
            this.statementBinder.bindInsert(message2.quoted, this.statements.insertQuoted);
            message2.quotedRowId = this.statements.insertQuoted.executeInsert();
        }
        // The same pending-sync handling as addMessageInBackground, done before the row is bound
        // so the new transaction id is written with it.
        PaymentTransaction transaction = message2.paymentTransaction;
        if (transaction != null && message2.paymentTransaction.isPendingSync()) {
            updatePaymentTransactionId(message2, this.paymentTransactionStore.getOrCreateTransactionId(message2, true), false);
            message2.paymentTransaction.setPendingSync(false);
            handlePaymentRequestFulfilled(message2);
        }
        this.statementBinder.bindInsert(message2, this.statements.insertMessage);
        message2.rowId = this.statements.insertMessage.executeInsert();
        // Non-status messages are indexed when full-text search is ready. The index texts of the
        // message and its quote are joined with one space, normalized for the locale and stored
        // under docid equal to the row id. Example: hello and see you give hello see you. A
        // constraint failure on insert updates the existing docid row instead.
        if (this.ftsManager.isReady() && !JidUtils.isStatus(message2.key.jid)) {
            String content = this.ftsManager.getIndexText(message2);
            if (message2.quoted != null) {
                String quotedContent = this.ftsManager.getIndexText(message2.quoted);
                if (!TextUtils.isEmpty(quotedContent)) {
                    if (!TextUtils.isEmpty(content)) {
                        content = content + " ";
                    }
                    content = content + quotedContent;
                }
            }
            if (!content.isEmpty()) {
                String normalized = TextNormalizer.normalize(content, this.localeManager);
                ContentValues contentValues = new ContentValues(2);
                contentValues.put("docid", Long.valueOf(message2.rowId));
                contentValues.put("content", normalized);
                try {
                    this.databaseHelper.getWritableDatabase().insertOrThrow("messages_fts", contentValues);
                } catch (SQLiteConstraintException e) {
                    this.databaseHelper.getWritableDatabase().update("messages_fts", contentValues, "docid=?", new String[]{String.valueOf(message2.rowId)});
                }
            }
        }
        // On insert, a pending thumbnail is saved only when it has data; unlike the update path,
        // nothing is deleted.
        Thumbnail thumbnail = message2.getThumbnail();
        if (thumbnail != null) {
            boolean pending;
            synchronized (thumbnail) {
                pending = thumbnail.pending;
            }
            if (pending && thumbnail.getData() != null) {
                this.thumbnailStore.save(thumbnail.getData(), message2.key);
                thumbnail.clearPending();
            }
        }
        if (message2 instanceof VideoMessage) {
            Sidecar sidecar = ((VideoMessage) message2).getSidecar();
            boolean pending;
            synchronized (sidecar) {
                pending = sidecar.pending;
            }
            if (pending) {
                this.sidecarStore.save(sidecar.getData(), message2.key);
                sidecar.clearPending();
            }
        }
        // Product messages add a message_product row. currency_code and amount_1000 are written
        // only when both values exist, with the amount as a long.
        if (message2 instanceof ProductMessage) {
            ProductMessage product = (ProductMessage) message2;
            ContentValues contentValues2 = new ContentValues(7);
            contentValues2.put("message_row_id", Long.valueOf(product.rowId));
            contentValues2.put("business_owner_jid", Long.valueOf(this.jidRowIdStore.getRowId(product.businessOwnerJid)));
            contentValues2.put("product_id", product.productId);
            contentValues2.put("title", product.title);
            contentValues2.put("description", product.description);
            if (product.currencyCode != null && product.amount != null) {
                contentValues2.put("currency_code", product.currencyCode);
                contentValues2.put("amount_1000", Long.valueOf(product.amount.longValue()));
            }
            this.databaseHelper.getWritableDatabase().insertOrThrow("message_product", contentValues2);
        }
        // Mentions are indexed only when the mention store is enabled and the INDEX_MENTIONS flag
        // is set. A text message's text is used, or each text of a multi-mention message, with the
        // participant and chat raw jids.
        if (this.mentionStore.isEnabled() && AppConfig.INDEX_MENTIONS) {
            Jid participant;
            if (TextUtils.isEmpty(message2.getParticipant())) {
                participant = null;
            } else {
                participant = this.jidFactory.get(message2.getParticipant());
            }
            if (message2 instanceof TextMessage) {
                String text = message2.getText();
                MentionStore store = this.mentionStore;
                long rowId = message2.rowId;
                Jid chatJid = message2.key.jid;
                MentionStore.insertMentions(store, text, rowId, JidUtils.getRawString(participant), JidUtils.getRawString(chatJid));
            } else if (message2 instanceof MultiMentionMessage) {
                for (String text : ((MultiMentionMessage) message2).getTexts()) {
                    MentionStore store = this.mentionStore;
                    long rowId = message2.rowId;
                    Jid chatJid = message2.key.jid;
                    MentionStore.insertMentions(store, text, rowId, JidUtils.getRawString(participant), JidUtils.getRawString(chatJid));
                }
            }
        }
        // With link indexing on, a non-status message gets one messages_links row per extracted
        // link, recording only its position in the list. Text and system messages use their text,
        // images and videos use their linkText, and others use nothing.
        if (this.linkIndexer.isEnabled() && !JidUtils.isStatus(message2.key.jid)) {
            if (!(message2 instanceof TextMessage) && !(message2 instanceof SystemMessage)) {
                if (message2 instanceof ImageMessage || message2 instanceof VideoMessage) {
                    linkText = ((MediaMessage) message2).linkText;
                }
            } else {
                linkText = message2.getText();
            }
            String rawJid = message2.key.jid.raw;
            ArrayList<String> links = LinkExtractor.extract(linkText);
            if (links != null) {
                for (int i = 0; i < links.size(); i++) {
                    ContentValues contentValues3 = new ContentValues(3);
                    contentValues3.put("message_row_id", Long.valueOf(message2.rowId));
                    contentValues3.put("key_remote_jid", rawJid);
                    contentValues3.put("link_index", Integer.toString(i));
                    this.databaseHelper.getWritableDatabase().insert("messages_links", contentValues3);
                }
            }
        }
        // Call and missed-call messages write their call logs here as well.
        if (message2 instanceof CallMessage) {
            this.callLogStore.saveCallLog((CallMessage) message2);
        } else if (message2 instanceof MissedCallMessage) {
            this.missedCallLogStore.saveCallLog((MissedCallMessage) message2);
        }
        // Each mentioned jid goes through getRowId, like the other jids above.
        List<String> mentionedJids = message2.mentionedJids;
        if (mentionedJids != null && !mentionedJids.isEmpty()) {
            for (String mentioned : mentionedJids) {
                this.jidRowIdStore.getRowId(this.jidFactory.get(mentioned));
            }
        }
    }

    /**
     * A notice of type 0 with no time.
     */
    public final void addPlaintextDisabledMessage(Jid jid) {
        addPlaintextDisabledMessageWithType(jid, 0, null);
    }

    /**
     * Stores the message with one retry and turns the AddResult into acknowledgements and
     * messageHandler what-codes: 4 for a new chat, 5 otherwise with 6 when unarchived, 11 after a
     * replaced duplicate, and 3 for an unhandled duplicate. It returns true only when the message
     * was stored and created a new chat. A failed, non-duplicate add posts nothing.
     */
    private boolean addMessageAndNotify(Message2 message2, int i) {
        this.readLock.lock();
        boolean handled = true;
        try {
            AddResult addResult = addMessageInternal(message2, 1);
            if (addResult.wasSuccess) {
                // A received message is delivered once it is stored.
                if (!message2.key.fromMe) {
                    this.messageAcker.ackDelivered(message2);
                    // A status's media too: it is kept in the Story folder (MediaCache).
                    if (message2 instanceof MediaMessage) {
                        DownloadManager.getInstance().autoDownload((MediaMessage) message2);
                    }
                }
                // Own messages ranked below status 4 go into pendingMessages.
                if (message2.key.fromMe && MessageStatus.compare(message2.status, 4) < 0) {
                    this.pendingMessages.put(message2.key, message2);
                }
                // A new chat is reported with what-code 4 alone, without the unarchive code.
                if (addResult.chatAdded) {
                    Message.obtain(this.notifier.messageHandler, 4, i, 0, message2).sendToTarget();
                    return handled;
                }
                Message.obtain(this.notifier.messageHandler, 5, i, 0, message2).sendToTarget();
                if (addResult.chatUnarchived) {
                    Message.obtain(this.notifier.messageHandler, 6, i, 0, message2).sendToTarget();
                }
            } else if (addResult.isDuplicate) {
                // Duplicates are handled only when the key is incoming and the stored message has
                // media type 11. Own keys and other stored types fall through to what-code 3.
                Message2 existing;
                if (!message2.key.fromMe && (existing = Preconditions.checkNotNull(this.messageLoader.loadByKey(message2.key))).mediaType == 11) {
                    // In the status broadcast the new message replaces the stored one outright
                    // while keeping the stored timestamp: the old row is deleted with no mod tag,
                    // the message is stored again, and MessageDispatchTask is posted.
                    if (JidUtils.isStatus(existing.key.jid)) {
                        message2.timestamp = existing.timestamp;
                        deleteMessage(existing, true, false, false);
                        addMessageInternal(message2, 1);
                        this.notifier.messageHandler.post(new MessageDispatchTask(this, message2, i));
                    } else if (existing.hasFlag(32) && !message2.hasFlag(8)) {
                        // Elsewhere the stored data is merged in. When the stored message has flag
                        // 32 and the new one lacks flag 8, the merge uses a placeholder of type 19
                        // instead of the new content.
                        Log.i("msgstore/addmessage/crypto-retry-reject/mismatch declared hsm");
                        handled = mergeMessage(MessageFactory.createPlaceholder(message2.key, message2.timestamp, (byte) 19), existing);
                    } else {
                        handled = mergeMessage(message2, existing);
                    }
                    MessageColumns.onMessageReplaced(message2);
                    Message.obtain(this.notifier.messageHandler, 11, message2).sendToTarget();
                } else {
                    handled = false;
                }
                if (!handled) {
                    Message.obtain(this.notifier.messageHandler, 3, message2).sendToTarget();
                }
            }
            return false;
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Returns the row id of the chat's first notice matching the same conditions as
     * starPlaintextDisabledMessages, narrowed to int, or -1 when there is none.
     */
    private int getPlaintextDisabledMessageId(Jid jid) {
        this.readLock.lock();
        try {
            new ContentValues(1).put("starred", Integer.valueOf(1));
            try (Cursor cursor = this.databaseHelper.getWritableDatabase().query("messages", new String[]{"_id"}, "key_remote_jid=? AND key_from_me=1 AND media_wa_type=0 AND status=6 AND media_size=19", new String[]{jid.raw}, null)) {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            }
        } finally {
            this.readLock.unlock();
        }
        return -1;
    }

    /**
     * Logs the add, applies status 13 when MessageColumns.shouldMarkRead says so, and sends. Off
     * the message thread the work goes to LatchedUpdateTask on the worker; the caller waits up to
     * 5 seconds on its latch and returns whether or not the task finished. On the message thread
     * MessageSender.send runs directly.
     */
    private void dispatchAddMessage(Message2 message2, int i) {
        Log.i(new StringBuilder("msgstore/add/").append(message2.key.fromMe ? "send" : "recv").append("; key=").append(message2.key)
                .append("; media_wa_type=").append(message2.mediaType).append("; status=").append(message2.status).toString());
        if (MessageColumns.shouldMarkRead(this.appConfig2, message2)) {
            message2.setStatus(13);
        }
        if (!ThreadUtils.isMessageThread()) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            this.messageWorker.execute(new LatchedUpdateTask(this, message2, i, countDownLatch));
            try {
                countDownLatch.await(5L, TimeUnit.SECONDS);
                return;
            } catch (InterruptedException e) {
                Log.e(e);
                return;
            }
        }
        this.messageSender.send(message2, i);
    }

    /**
     * Outcome of addMessageInternal. wasSuccess is also true for expired statuses and statuses
     * from unknown senders, which are not stored. chatAdded is true for a new chat or a first
     * status entry from a sender. chatUnarchived is set only after a successful insert, and
     * isDuplicate only on a constraint failure.
     */
    private static final class AddResult {
        final boolean wasSuccess;
        final boolean chatAdded;
        final boolean chatUnarchived;
        final boolean isDuplicate;

        AddResult(boolean wasSuccess, boolean chatAdded, boolean chatUnarchived, boolean isDuplicate) {
            this.wasSuccess = wasSuccess;
            this.chatAdded = chatAdded;
            this.chatUnarchived = chatUnarchived;
            this.isDuplicate = isDuplicate;
        }

        @Override
        public final String toString() {
            return "AddResult{wasSuccess=" + wasSuccess + ", chatAdded=" + chatAdded + ", isDuplicate=" + isDuplicate + ", chatUnarchived=" + chatUnarchived
                    + "}";
        }
    }

    /**
     * Returned by the load methods: an open cursor, which the caller must close, and the row id
     * the load ended on.
     */
    public static final class CursorResult {
        public long reference;
        public Cursor cursor;

        CursorResult(long reference, Cursor cursor) {
            this.reference = reference;
            this.cursor = cursor;
        }
    }
}
