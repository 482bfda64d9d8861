/*
 * Receives protocol events as Android Message objects keyed by an integer type and reacts to each
 * one by updating shared state, persisting values to SharedPreferences, or handing work to other
 * singletons. A single instance is built lazily from each collaborator's own singleton and reached
 * through getInstance. Callers learn the served types from getHandledMessageTypes and pass each
 * event to handleMessage, which switches on the type, unpacks its payload from msg.obj or
 * msg.getData(), and returns whether it consumed the event. Most cases finish inline on the
 * calling thread, but types 13 and 14 queue a task on the WorkQueue instead. The largest case
 * copies a server property map into static AppConfig fields under the AppConfig class lock and
 * persists them.
 */
package com.NorviLin.protocol;

import android.content.Context;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.NorviLin.AppConfig;
import com.NorviLin.ExpirationManager;
import com.NorviLin.MessageAcker;
import com.NorviLin.MessageWorker;
import com.NorviLin.ConnectionManager;
import com.NorviLin.ContactChangeNotifier;
import com.NorviLin.DiagnosticsHelper;
import com.NorviLin.TosManager;
import com.NorviLin.SyncState;
import com.NorviLin.WorkQueue;
import com.NorviLin.constants.AppConstants;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.data.ChatHistory;
import com.NorviLin.data.ContactStore;
import com.NorviLin.debug.DebugFlags;
import com.NorviLin.gcm.RegistrationIntentService;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageHandler;
import com.lanvedor.util.Log;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Every field is final and set once in the constructor, so how a message is handled depends only
 * on the message and on the shared state held by these collaborators and by AppConfig's static
 * fields.
 */
public class AppMessagingXmppHandler implements MessageHandler {

    /**
     * Package-visible, like propsObserver, eventLogger and keyStore, so other classes in this
     * package that receive this handler can read it, including the tasks created for types 13 and
     * 14. The private fields are reachable only from inside this class.
     */
    final MessageWorker xmppConfig;

    private final AppComponent appComponent;
    private final Clock clock;
    private final ConnectionManager connectionManager;
    /**
     * A JidResolver. Types 13 and 14 use it to turn the raw jid string from the payload into a
     * Jid.
     */
    private final JidResolver contactStore;
    /**
     * The session used to acknowledge stanzas for types 68 and 121, and to set the logged-out flag
     * for type 121.
     */
    private final ConnectionSession stanzaDispatcher;
    /**
     * Type 174 uses this instance's appContext, propsListener and configKeyStore. The property
     * values themselves are written to AppConfig's static fields.
     */
    private final AppConfig serverProps;
    final MessageAcker propsObserver;
    private final WorkQueue workQueue;
    final ContactChangeNotifier eventLogger;
    /**
     * Used by type 174 after the properties are applied: onTosRemoved runs when the terms value is
     * withdrawn, and syncState and notifier are used when a terms value is present.
     */
    private final TosManager tosManager;
    private final DiagnosticsHelper diagnosticsHelper;
    /**
     * Supplies the shared preferences and the clock that type 159 uses to read and write the
     * client expiration time.
     */
    private final ExpirationManager expirationManager;
    /**
     * Reloaded by type 87, and only when that message's flag is true.
     */
    private final ChatHistory chatHistory;
    final ContactStore keyStore;

    /**
     * Volatile, so a thread that sees a non-null value in getInstance's unlocked check also sees
     * the fully constructed object. Because the field is public it can be set directly, and
     * getInstance then returns that object without building one.
     */
    public static volatile AppMessagingXmppHandler instance;

    /**
     * Stores each collaborator as given, with no null check. A null here surfaces only when the
     * case that uses it runs. Because collaborators are passed in, an instance can be built with
     * substitutes.
     */
    public AppMessagingXmppHandler(AppComponent appComponent, Clock clock,
                                   MessageWorker xmppConfig, ConnectionManager connectionManager,
                                   JidResolver contactStore, ConnectionSession stanzaDispatcher,
                                   AppConfig serverProps, MessageAcker propsObserver,
                                   ContactStore keyStore, WorkQueue workQueue, TosManager tosManager,
                                   ContactChangeNotifier eventLogger, DiagnosticsHelper diagnosticsHelper,
                                   ExpirationManager expirationManager, ChatHistory chatHistory) {
        this.appComponent = appComponent;
        this.clock = clock;
        this.xmppConfig = xmppConfig;
        this.connectionManager = connectionManager;
        this.contactStore = contactStore;
        this.stanzaDispatcher = stanzaDispatcher;
        this.serverProps = serverProps;
        this.propsObserver = propsObserver;
        this.keyStore = keyStore;
        this.workQueue = workQueue;
        this.tosManager = tosManager;
        this.eventLogger = eventLogger;
        this.diagnosticsHelper = diagnosticsHelper;
        this.expirationManager = expirationManager;
        this.chatHistory = chatHistory;
    }

    /**
     * Double-checked lazy creation. The first check skips locking once the instance exists. The
     * second check, under the class lock, stops two threads that both saw null from each building
     * a handler. Each collaborator comes from its own getInstance, except AppComponent and
     * ContactChangeNotifier, which are read from static instance fields. Whatever those fields
     * hold at the first call is kept for this handler's lifetime, since the handler's fields are
     * final.
     */
    public static AppMessagingXmppHandler getInstance() {
        if (instance == null) {
            synchronized (AppMessagingXmppHandler.class) {
                if (instance == null) {
                    instance = new AppMessagingXmppHandler(AppComponent.instance, Clock.getInstance(),
                            MessageWorker.getInstance(), ConnectionManager.getInstance(), JidResolver.getInstance(),
                            ConnectionSession.getInstance(), AppConfig.getInstance(), MessageAcker.getInstance(),
                            ContactStore.getInstance(), WorkQueue.getInstance(), TosManager.getInstance(),
                            ContactChangeNotifier.instance, DiagnosticsHelper.getInstance(),
                            ExpirationManager.getInstance(), ChatHistory.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    public final int[] getHandledMessageTypes() {
        // Every value here has a case in handleMessage that returns true, and handleMessage
        // returns false for any other type, so a type added to one place must also be added to the
        // other. A new array is built on each call, so a caller that modifies it does not affect
        // later calls.
        return new int[]{6, 27, 87, 159, 174, 18, 68, 121, 13, 14};
    }

    @Override
    public final boolean handleMessage(int type, final Message msg) {
        switch (type) {
            case 6: // push registration id
            {
                // Reads the id stored under push_id and passes it, with the application taken from
                // AppComponent, to RegistrationIntentService.onPushIdReceived.
                Bundle data6 = (Bundle) msg.obj;
                String platform = data6.getString("platform");
                String gcmRegistrationId = data6.getString("push_id");
                RegistrationIntentService.onPushIdReceived(appComponent.application, gcmRegistrationId);
                return true;
            }
            // Type 18 is accepted and reported as consumed without any action.
            case 18: {
                return true;
            }
            case 27: // client config error
            {
                // Only msg.arg2 is logged; msg.obj is not read for this type.
                Log.e("AppMessagingXmppHandler/clientConfigError/" + msg.arg2);
                return true;
            }
            case 68: {
                // Runs three steps in order: build and log a diagnostics report, tear the
                // connection down with disconnect, then acknowledge the stanza named by the
                // payload's stanzaKey.
                Bundle data68 = (Bundle) msg.obj;
                StanzaKey stanzaKey68 = data68.getParcelable("stanzaKey");
                DiagnosticsHelper diagnosticsHelper = this.diagnosticsHelper;
                Application application = appComponent.application;
                // Every argument except the application is a fixed literal (an empty string,
                // nulls, -1 markers and the label NotCalculated), so reports vary only through the
                // application and the reporter's own state.
                Log.i(diagnosticsHelper.reporter.buildReport(application, "", null, null, true, -1L, -1L, "NotCalculated", false, null));
                connectionManager.disconnect(false, true, true, false, false, null, null);
                stanzaDispatcher.sendAck(stanzaKey68);
                return true;
            }
            case 87: {
                // The Boolean is unboxed directly, so a null msg.obj throws NullPointerException.
                // A false value leaves chat history untouched.
                Boolean hasDefaultProtocolChanged = (Boolean) msg.obj;
                if (hasDefaultProtocolChanged) {
                    chatHistory.reload();
                }
                return true;
            }
            case 121: {
                Bundle data121 = (Bundle) msg.obj;
                // The session's logged-out flag is set first, and the stanza named by stanzaKey is
                // acknowledged second.
                StanzaKey stanzaKey121 = data121.getParcelable("stanzaKey");
                stanzaDispatcher.setLoggedOut(true);
                stanzaDispatcher.sendAck(stanzaKey121);
                return true;
            }
            case 159: // client expiration time
            {
                // The new expiration comes from the payload key timestampMs. A missing key reads
                // as 0, which is less than any positive stored value and is therefore raised to
                // the three-day floor below.
                Bundle data159 = (Bundle) msg.obj;
                long serverTime = data159.getLong("timestampMs");
                ExpirationManager expirationManagerLocal = this.expirationManager;
                long defaultValue = 0L;
                long storedExpiration = expirationManagerLocal.sharedPrefs.preferences.getLong("client_expiration_time", defaultValue);
                // Equal values need no work: nothing is written or logged. A server time later
                // than a non-zero stored value is written as given.
                if (serverTime != storedExpiration) {
                    // an earlier or first expiration is kept at least three days away
                    if (serverTime < storedExpiration || storedExpiration == defaultValue) {
                        // Worked example: nothing is stored yet (0), now is 1,000,000,000 ms and
                        // the server sends 1,100,000,000 ms. The floor is 1,000,000,000 +
                        // 259,200,000 = 1,259,200,000, so that value is stored. A server time of
                        // 2,000,000,000 would be stored unchanged.
                        long nowMs = expirationManagerLocal.clock.now();
                        serverTime = Math.max(serverTime, nowMs + TimeUnit.DAYS.toMillis(3));
                    }
                    AbTestConfig abTestConfig = expirationManagerLocal.sharedPrefs;
                    // The formatted date is used only in the log line; the stored value stays a
                    // millisecond count.
                    String sexpirationDateREF = AbTestConfig.formatTime(serverTime);
                    Log.i("wa-shared-prefs/set-client-expiration-time/" + serverTime + " " + sexpirationDateREF);
                    abTestConfig.edit().putLong("client_expiration_time", serverTime).apply();
                }
                return true;
            }
            case 174: // server properties
            {
                // Metadata comes from msg.getData() while the property map comes from msg.obj, so
                // the sender must fill both. protocolVersion is read from key version, and
                // hashVersion from key protocolVersion. A missing refreshIntervalMs reads as 0.
                Bundle data174 = msg.getData();
                int protocolVersion = data174.getInt("version");
                int hashVersion = data174.getInt("protocolVersion");
                String configHash = data174.getString("configHash");
                String configKey = data174.getString("configKey");
                long serverRefreshIntervalMs = data174.getLong("refreshIntervalMs");
                // Unchecked cast. The map's values are raw strings, and each readServerProp call
                // receives one of them together with its own default.
                Map<String, String> waProps = (Map) msg.obj;
                AppConfig appConfig = this.serverProps;
                Clock clock = this.clock;
                TosManager tosManager = this.tosManager;
                Application application = appConfig.appContext.application;
                String PREF_SERVER_PROPS = AppConstants.serverPropsPrefName;
                // Writes go to the private preferences file named by
                // AppConstants.serverPropsPrefName. A single Editor collects every change in this
                // case and is applied twice: at the end of the locked block and at the end of the
                // case.
                SharedPreferences prefs = application.getSharedPreferences(PREF_SERVER_PROPS, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                boolean updated;
                boolean removeTosBanner = false;
                // The static AppConfig fields are written as a group under the AppConfig class
                // lock, so other code that locks AppConfig.class never sees a half-applied update.
                // The lock is released before the terms handling, which takes it again separately.
                synchronized (AppConfig.class) {
                    int version = protocolVersion;
                    // The refresh time, version and interval are recorded on every message of this
                    // type, whether or not the properties below are applied.
                    AppConfig.lastRefreshTime = clock.now();
                    AppConfig.lastVersion = version;
                    edit.putInt("server_props:last_version", version);
                    // refresh no more often than every ten minutes
                    AppConfig.refreshIntervalMs = Math.max(serverRefreshIntervalMs, 60 * 10 * 1000L);
                    // Example: a server interval of 60,000 ms becomes 600,000, 3,600,000 is kept,
                    // and a missing value (0) becomes 600,000. The clamped value, not the
                    // server's, is kept and persisted.
                    edit.putLong("server_props:refresh", AppConfig.refreshIntervalMs);
                    // Properties are applied when the hash version is 1 or a config hash was sent.
                    // With hash version 2 and an empty hash, only the bookkeeping above and the
                    // config key below change. The same condition is tested again for the terms
                    // handling after the lock is released.
                    updated = (hashVersion == 1 || !TextUtils.isEmpty(configHash));
                    if (updated) {
                        // Each bounded read takes the preference key, a default, the server string
                        // and two further Integer arguments. prekey_expiration_days is the only
                        // one that passes a non-null last argument (30 and 180, around a default
                        // of 60). The participant field is set to one less than the read returns,
                        // so a result of 257 gives 256.
                        AppConfig.maxParticipants = AppConfig.readBoundedServerProp("participants_size_limit", 257, waProps.get("max_participants"), Integer.valueOf(257), (Integer) null, edit) - 1;
                        AppConfig.subjectLengthLimit = AppConfig.readBoundedServerProp("subject_length_limit", 25, waProps.get("max_subject"), Integer.valueOf(25), (Integer) null, edit);
                        AppConfig.mediaLimitMb = AppConfig.readBoundedServerProp("media_limit_mb", 16, waProps.get("media"), Integer.valueOf(16), (Integer) null, edit);
                        AppConfig.mediaLimitAutoDownloadMb = AppConfig.readBoundedServerProp("media_limit_auto_download_mb", 32, waProps.get("media_max_autodownload"), Integer.valueOf(32), (Integer) null, edit);
                        AppConfig.broadcastListSizeLimit = AppConfig.readBoundedServerProp("broadcast_list_size_limit", 256, waProps.get("max_list_recipients"), Integer.valueOf(256), (Integer) null, edit);
                        AppConfig.imageMaxKbytes = AppConfig.readBoundedServerProp("image_max_kbytes", 1024, waProps.get("image_max_kbytes"), Integer.valueOf(1024), (Integer) null, edit);
                        AppConfig.documentLimitMb = AppConfig.readBoundedServerProp("document_limit_mb", 64, waProps.get("file_max_size"), Integer.valueOf(64), (Integer) null, edit);
                        AppConfig.prekeyExpirationDays = AppConfig.readBoundedServerProp("prekey_expiration_days", 60, waProps.get("prekey_expiration_days"), Integer.valueOf(30), Integer.valueOf(180), edit);
                        // From here on, each readServerProp call gets the preference key, a
                        // default, the server string and the editor. Java picks the overload from
                        // the default's type, whether int, boolean or the type of the named
                        // Default constant.
                        AppConfig.imageQuality = AppConfig.readServerProp("image_quality", 80, waProps.get("image_quality"), edit);
                        AppConfig.imageMaxEdge = AppConfig.readServerProp("image_max_edge", 1600, waProps.get("image_max_edge"), edit);
                        AppConfig.forceLongConnect = AppConfig.readServerProp("force_long_connect", false, waProps.get("force_long_connect"), edit);
                        // The server key can differ from the preference key: places_source is read
                        // from source here, and gdrive_max_concurrent_reads on the next line is
                        // read from transport.
                        AppConfig.placesSource = AppConfig.readServerProp("places_source", -1, waProps.get("source"), edit);
                        AppConfig.gdriveMaxConcurrentReads = AppConfig.readServerProp("gdrive_max_concurrent_reads", 4, waProps.get("transport"), edit);
                        AppConfig.heartbeatIntervalSeconds = AppConfig.readServerProp("heartbeat_interval_seconds", 86400, waProps.get("heartbeat_interval"), edit);
                        AppConfig.gifProvider = AppConfig.readServerProp("gif_provider", -1, waProps.get("gif_provider"), edit);
                        AppConfig.maxKeys = AppConfig.readServerProp("max_keys", 812, waProps.get("max_keys"), edit);
                        AppConfig.pingTimeoutSeconds = AppConfig.readServerProp("ping_timeout_s", 32, waProps.get("ping_timeout_s"), edit);
                        AppConfig.videoMaxBitrate = AppConfig.readServerProp("video_max_bitrate", 5000, waProps.get("video_max_bitrate"), edit);
                        AppConfig.contactArrayEnabled = AppConfig.readServerProp("contact_array_enabled", true, waProps.get("contact_array_enabled"), edit);
                        AppConfig.contactIndexingEnabled = AppConfig.readServerProp("contact_indexing_enabled", true, waProps.get("contact_indexing_enabled"), edit);
                        AppConfig.contactIndexingUiEnabled = AppConfig.readServerProp("contact_indexing_ui_enabled", AppConfig.contactIndexingUiEnabledDefault, waProps.get("contact_indexing_ui_enabled"), edit);
                        AppConfig.statusImageQuality = AppConfig.readServerProp("status_image_quality", 50, waProps.get("status_image_quality"), edit);
                        AppConfig.statusImageMaxEdge = AppConfig.readServerProp("status_image_max_edge", 1280, waProps.get("status_image_max_edge"), edit);
                        AppConfig.statusVideoMaxDuration = AppConfig.readServerProp("status_video_max_duration", 45, waProps.get("status_video_max_duration"), edit);
                        AppConfig.mediaViewExoplayer = AppConfig.readServerProp("media_view_exoplayer", AppConfig.mediaViewExoplayerDefault, waProps.get("media_view_exoplayer"), edit);
                        AppConfig.p2pPay = AppConfig.readServerProp("p2p_pay", false, waProps.get("p2p_pay"), edit);
                        AppConfig.gcmFgService = AppConfig.readServerProp("gcm_fg_service", AppConfig.gcmFgServiceDefault, waProps.get("gcm_fg_service"), edit);
                        // Stored under fieldstats_sis but read from
                        // fieldstats_send_interval_seconds. The default of 86400 seconds is one
                        // day.
                        AppConfig.fieldstatsSendIntervalSeconds = AppConfig.readServerProp("fieldstats_sis", 86400, waProps.get("fieldstats_send_interval_seconds"), edit);
                        AppConfig.groupDescriptionLength = AppConfig.readServerProp("group_description_length", AppConfig.groupDescriptionLengthDefault, waProps.get("group_description_length"), edit);
                        AppConfig.vnameCertStalenessThreshold = AppConfig.readServerProp("vname_cert_staleness_threshold", 43200, waProps.get("vname_cert_staleness_threshold"), edit);
                        AppConfig.googleDriveEnabled = AppConfig.readServerProp("google_drive_enabled", true, waProps.get("google_drive_enabled"), edit);
                        AppConfig.mediaFilterUiEnabled = AppConfig.readServerProp("media_filter_ui_enabled", false, waProps.get("media_filter_ui_enabled"), edit);
                        AppConfig.docDetectionImageQuality = AppConfig.readServerProp("doc_detection_image_quality", 100, waProps.get("doc_detection_image_quality"), edit);
                        AppConfig.docDetectionImageMaxEdge = AppConfig.readServerProp("doc_detection_image_max_edge", 3000, waProps.get("doc_detection_image_max_edge"), edit);
                        AppConfig.docDetectionEnabled = AppConfig.readServerProp("doc_detection_enabled", false, waProps.get("doc_detection_enabled"), edit);
                        AppConfig.changeNumberV2 = AppConfig.readServerProp("change_num_v2", AppConfig.changeNumberV2Default, waProps.get("change_number_v2"), edit);
                        AppConfig.groupsV3 = AppConfig.readServerProp("groups_v3", AppConfig.groupsV3Default, waProps.get("groups_v3"), edit);
                        AppConfig.searchInStorageUsage = AppConfig.readServerProp("search_in_storage_usage", AppConfig.searchInStorageUsageDefault, waProps.get("search_in_storage_usage"), edit);
                        AppConfig.restrictGroups = AppConfig.readServerProp("restrict_groups", AppConfig.restrictGroupsDefault, waProps.get("restrict_groups"), edit);
                        // As with the participant limit, the field is set to one less than the
                        // value read.
                        AppConfig.announcementGroups = AppConfig.readServerProp("announcement_groups", AppConfig.announcementGroupsDefault, waProps.get("announcement_groups"), edit) - 1;
                        AppConfig.mmsForwardPartiallyDownloadedVideo = AppConfig.readServerProp("mms_forward_partially_downloaded_video", AppConfig.mmsForwardPartiallyDownloadedVideoDefault, waProps.get("mms_forward_partially_downloaded_video"), edit);
                        AppConfig.mmsResumeCheckChatd = AppConfig.readServerProp("mms_resume_check_chatd", AppConfig.mmsResumeCheckChatdDefault, waProps.get("mms_resume_check_chatd"), edit);
                        AppConfig.mmsForwardUploadingMediaEnabled = AppConfig.readServerProp("mms_forward_uploading_media_enabled", AppConfig.mmsForwardUploadingMediaEnabledDefault, waProps.get("mms_forward_uploading_media_enabled"), edit);
                        AppConfig.optimisticImageProcessingEnabled = AppConfig.readServerProp("optimistic_image_processing_enabled", AppConfig.optimisticImageProcessingEnabledDefault, waProps.get("optimistic_image_processing_enabled"), edit);
                        AppConfig.announcementToggleTimeHours = AppConfig.readServerProp("announcement_toggle_time_hours", 72, waProps.get("announcement_toggle_time_hours"), edit);
                        AppConfig.fsTimeSpent = AppConfig.readServerProp("fs_time_spent", 0, waProps.get("fs_time_spent"), edit);
                        AppConfig.stickersEnabled = AppConfig.readServerProp("stickers", true, waProps.get("stickers"), edit);
                        AppConfig.stickerSearchEnabled = AppConfig.readServerProp("sticker_search_enabled", AppConfig.stickerSearchEnabledDefault, waProps.get("sticker_search_enabled"), edit);
                        AppConfig.removeOldChatNotifications = AppConfig.readServerProp("remove_old_chat_notifications", AppConfig.removeOldChatNotificationsDefault, waProps.get("remove_old_chat_notifications"), edit);
                        AppConfig.gdprReport = AppConfig.readServerProp("gdpr_report", AppConfig.gdprReportDefault, waProps.get("gdpr_report"), edit);
                        AppConfig.voiceNoteLockingEnabled = AppConfig.readServerProp("voice_note_locking_enabled", AppConfig.voiceNoteLockingEnabledDefault, waProps.get("voice_note_locking_enabled"), edit);
                        AppConfig.contentStickerSearchEnabled = AppConfig.readServerProp("content_sticker_search_enabled", AppConfig.contentStickerSearchEnabledDefault, waProps.get("content_sticker_search_enabled"), edit);
                        AppConfig.starredGifs = AppConfig.readServerProp("starred_gifs", AppConfig.starredGifsDefault, waProps.get("starred_gifs"), edit);
                        AppConfig.businessProductCatalog = AppConfig.readServerProp("business_product_catalog", AppConfig.businessProductCatalogDefault, waProps.get("business_product_catalog"), edit);
                        AppConfig.businessDetailsSummary = AppConfig.readServerProp("business_details_summary", false, waProps.get("business_details_summary"), edit);
                        AppConfig.broadcastNoncontacts = AppConfig.readServerProp("broadcast_noncontacts", AppConfig.broadcastNoncontactsDefault, waProps.get("broadcast_noncontacts"), edit);
                        AppConfig.selectEmAll = AppConfig.readServerProp("select_em_all", AppConfig.selectEmAllDefault, waProps.get("select_em_all"), edit);
                        AppConfig.paymentsDisableSwitchPsp = AppConfig.readServerProp("payments_disable_switch_psp", false, waProps.get("payments_disable_switch_psp"), edit);
                        AppConfig.callInRemote = AppConfig.readServerProp("call_in_remote", AppConfig.callInRemoteDefault, waProps.get("call_in_remote"), edit);
                        AppConfig.callOutRemote = AppConfig.readServerProp("call_out_remote", AppConfig.callOutRemoteDefault, waProps.get("call_out_remote"), edit);
                        AppConfig.videoCallRemote = AppConfig.readServerProp("video_call_remote", AppConfig.videoCallRemoteDefault, waProps.get("video_call_remote"), edit);
                        AppConfig.paymentsUpiTransactionLimit = AppConfig.readServerProp("payments_upi_transaction_limit", 5000, waProps.get("payments_upi_transaction_limit"), edit);
                        AppConfig.audioPicker = AppConfig.readServerProp("audio_picker", AppConfig.audioPickerDefault, waProps.get("audio_picker"), edit);
                        AppConfig.multiShareTextPreview = AppConfig.readServerProp("multi_share_text_preview", AppConfig.multiShareTextPreviewDefault, waProps.get("multi_share_text_preview"), edit);
                        AppConfig.multiShareFilePreview = AppConfig.readServerProp("multi_share_file_preview", AppConfig.multiShareFilePreviewDefault, waProps.get("multi_share_file_preview"), edit);
                        AppConfig.fwdUiStartTs = AppConfig.readServerProp("fwd_ui_start_ts", AppConfig.fwdUiStartTsDefault, waProps.get("fwd_ui_start_ts"), edit);
                        AppConfig.suspiciousLinks = AppConfig.readServerProp("suspicious_links", AppConfig.suspiciousLinksDefault, waProps.get("suspicious_links"), edit);
                        AppConfig.paymentsRequestMessages = AppConfig.readServerProp("payments_request_messages", false, waProps.get("payments_request_messages"), edit);
                        AppConfig.multicastLimitRestricted = AppConfig.readServerProp("multicast_limit_restricted", 5, waProps.get("multicast_limit_restricted"), edit);
                        AppConfig.multicastLimitGlobal = AppConfig.readServerProp("multicast_limit_global", 20, waProps.get("multicast_limit_global"), edit);
                        AppConfig.quickForwardRestrictEnabled = AppConfig.readServerProp("quick_forward_restrict_enabled", true, waProps.get("quick_forward_restrict_enabled"), edit);
                        AppConfig.quickForwardGlobalDisabled = AppConfig.readServerProp("quick_forward_global_disabled", false, waProps.get("quick_forward_global_disabled"), edit);
                        AppConfig.inlineVideo = AppConfig.readServerProp("inline_video", AppConfig.inlineVideoDefault, waProps.get("inline_video"), edit);
                        AppConfig.useDownloadableEmoji = AppConfig.readServerProp("use_downloadable_emoji_int", 0, waProps.get("use_downloadable_emoji_int"), edit);
                        AppConfig.finalLiveLocation = AppConfig.readServerProp("final_live_location", AppConfig.finalLiveLocationDefault, waProps.get("final_live_location"), edit);
                        AppConfig.jidCorruptionContactsLogCount = AppConfig.readServerProp("jid_corruption_contacts_log_count", 0, waProps.get("jid_corruption_contacts_log_count"), edit);
                        AppConfig.ignoreMutedInBadgeCount = AppConfig.readServerProp("ignore_muted_in_badge_count", AppConfig.ignoreMutedInBadgeCountDefault, waProps.get("ignore_muted_in_badge_count"), edit);
                        AppConfig.conversationSwipeToReply = AppConfig.readServerProp("conversation_swipe_to_reply", AppConfig.conversationSwipeToReplyDefault, waProps.get("conversation_swipe_to_reply"), edit);
                        AppConfig.profiloEnabled = AppConfig.readServerProp("profilo_enabled", AppConfig.profiloEnabledDefault, waProps.get("profilo_enabled"), edit);
                        AppConfig.stadDisplay = AppConfig.readServerProp("stad_display", AppConfig.stadDisplayDefault, waProps.get("stad_display"), edit);
                        // Preference key stad_traffic_int, server key stad_traffic.
                        AppConfig.stadTraffic = AppConfig.readServerProp("stad_traffic_int", AppConfig.stadTrafficDefault, waProps.get("stad_traffic"), edit);
                        AppConfig.sigquitAnrDetectorRolloverPercent = AppConfig.readServerProp("sigquit_anr_detector_rollover_percent", 0, waProps.get("sigquit_anr_detector_rollover_percent"), edit);
                        AppConfig.wamBufferCount = AppConfig.readServerProp("wam_buffer_count", 2, waProps.get("wam_buffer_count"), edit);
                        // The server key group_calls_v2 differs from the preference key
                        // group_call_v2.
                        AppConfig.groupCallV2 = AppConfig.readServerProp("group_call_v2", AppConfig.groupCallV2Default, waProps.get("group_calls_v2"), edit);
                        AppConfig.telecomFramework = AppConfig.readServerProp("telecom_framework", AppConfig.telecomFrameworkDefault, waProps.get("telecom_framework"), edit);
                        AppConfig.addContactByPhoneNumberEnabled = AppConfig.readServerProp("add_contact_by_phone_number_enabled", AppConfig.addContactByPhoneNumberEnabledDefault, waProps.get("add_contact_by_phone_number_enabled"), edit);
                        AppConfig.fieldstatsBeaconChance = AppConfig.readServerProp("fieldstats_beacon_chance", AppConfig.fieldstatsBeaconChanceDefault, waProps.get("fieldstats_beacon_chance"), edit);
                        AppConfig.sigquitAnrDetectorReleaseRolloverPercent = AppConfig.readServerProp("sigquit_anr_detector_release_rollover_percent", 0, waProps.get("sigquit_anr_detector_release_rollover_percent"), edit);
                        // Server key continuous_ptt_playback, preference key continuous_ptt_play.
                        AppConfig.continuousPttPlay = AppConfig.readServerProp("continuous_ptt_play", AppConfig.continuousPttPlayDefault, waProps.get("continuous_ptt_playback"), edit);
                        AppConfig.lightSharedPreferencesEnabled = AppConfig.readServerProp("light_shared_preferences_enabled", AppConfig.lightSharedPreferencesEnabledDefault, waProps.get("light_shared_preferences_enabled"), edit);
                        AppConfig.gifSearchV2 = AppConfig.readServerProp("gif_search_v2", AppConfig.gifSearchV2Default, waProps.get("gif_search_v2"), edit);
                        AppConfig.productSendingV2 = AppConfig.readServerProp("product_sending_v2", AppConfig.productSendingV2Default, waProps.get("product_sending_v2"), edit);
                        // From here through stickersKeyboardIntegrationEnabled, each read passes
                        // the field's own current value as the default, unlike the fixed or
                        // Default-constant defaults above.
                        AppConfig.statusRanking = AppConfig.readServerProp("status_ranking", AppConfig.statusRanking, waProps.get("status_ranking"), edit);
                        AppConfig.statusRankingSignalCollection = AppConfig.readServerProp("status_ranking_signal_collection", AppConfig.statusRankingSignalCollection, waProps.get("status_ranking_signal_collection"), edit);
                        AppConfig.strankEngStart = AppConfig.readServerProp("strank_eng_start", AppConfig.strankEngStart, waProps.get("strank_eng_start"), edit);
                        AppConfig.strankEngLength = AppConfig.readServerProp("strank_eng_length", AppConfig.strankEngLength, waProps.get("strank_eng_length"), edit);
                        AppConfig.strankEngTime = AppConfig.readServerProp("strank_eng_time", AppConfig.strankEngTime, waProps.get("strank_eng_time"), edit);
                        AppConfig.strankEngReply = AppConfig.readServerProp("strank_eng_reply", AppConfig.strankEngReply, waProps.get("strank_eng_reply"), edit);
                        AppConfig.strankEngIgnore = AppConfig.readServerProp("strank_eng_ignore", AppConfig.strankEngIgnore, waProps.get("strank_eng_ignore"), edit);
                        AppConfig.strankEngRewatch = AppConfig.readServerProp("strank_eng_rewatch", AppConfig.strankEngRewatch, waProps.get("strank_eng_rewatch"), edit);
                        AppConfig.strankEntryDirect = AppConfig.readServerProp("strank_entry_direct", AppConfig.strankEntryDirect, waProps.get("strank_entry_direct"), edit);
                        AppConfig.strankEntryTimeout = AppConfig.readServerProp("strank_entry_timeout", AppConfig.strankEntryTimeout, waProps.get("strank_entry_timeout"), edit);
                        AppConfig.strankContentText = AppConfig.readServerProp("strank_content_text", AppConfig.strankContentText, waProps.get("strank_content_text"), edit);
                        AppConfig.strankContentVideo = AppConfig.readServerProp("strank_content_video", AppConfig.strankContentVideo, waProps.get("strank_content_video"), edit);
                        AppConfig.strankSt1d = AppConfig.readServerProp("strank_st_1d", AppConfig.strankSt1d, waProps.get("strank_st_1d"), edit);
                        // The preference key says 8d while the server key says 7d.
                        AppConfig.strankSt8d = AppConfig.readServerProp("strank_st_8d", AppConfig.strankSt8d, waProps.get("strank_st_7d"), edit);
                        AppConfig.strankSt28d = AppConfig.readServerProp("strank_st_28d", AppConfig.strankSt28d, waProps.get("strank_st_28d"), edit);
                        AppConfig.strankSt84d = AppConfig.readServerProp("strank_st_84d", AppConfig.strankSt84d, waProps.get("strank_st_84d"), edit);
                        AppConfig.strankWReply = AppConfig.readServerProp("strank_w_reply", AppConfig.strankWReply, waProps.get("strank_w_reply"), edit);
                        AppConfig.strankWRecency = AppConfig.readServerProp("strank_w_recency", AppConfig.strankWRecency, waProps.get("strank_w_recency"), edit);
                        AppConfig.strankWIgnore = AppConfig.readServerProp("strank_w_ignore", AppConfig.strankWIgnore, waProps.get("strank_w_ignore"), edit);
                        AppConfig.strankWNonStatus = AppConfig.readServerProp("strank_w_non_status", AppConfig.strankWNonStatus, waProps.get("strank_w_non_status"), edit);
                        AppConfig.strankWIncoming = AppConfig.readServerProp("strank_w_incoming", AppConfig.strankWIncoming, waProps.get("strank_w_incoming"), edit);
                        AppConfig.strankWOutgoing = AppConfig.readServerProp("strank_w_outgoing", AppConfig.strankWOutgoing, waProps.get("strank_w_outgoing"), edit);
                        AppConfig.strankWMedia = AppConfig.readServerProp("strank_w_media", AppConfig.strankWMedia, waProps.get("strank_w_media"), edit);
                        AppConfig.strankWCall = AppConfig.readServerProp("strank_w_call", AppConfig.strankWCall, waProps.get("strank_w_call"), edit);
                        AppConfig.strankWGroup = AppConfig.readServerProp("strank_w_group", AppConfig.strankWGroup, waProps.get("strank_w_group"), edit);
                        AppConfig.strankWChrono = AppConfig.readServerProp("strank_w_chrono", AppConfig.strankWChrono, waProps.get("strank_w_chrono"), edit);
                        AppConfig.stickersKeyboardIntegrationEnabled = AppConfig.readServerProp("stickers_keyboard_integration_enabled", AppConfig.stickersKeyboardIntegrationEnabled, waProps.get("stickers_keyboard_integration_enabled"), edit);
                        AppConfig.sigquitAnrDetector64bitRolloverPercent = AppConfig.readServerProp("sigquit_anr_detector_64bit_rollover_percent", 0, waProps.get("sigquit_anr_detector_64bit_rollover_percent"), edit);
                        // The listener receives the whole raw map only after every field above is
                        // assigned, while the lock is still held.
                        appConfig.propsListener.onServerPropsChanged(waProps);
                    }
                    // Hash version 2 stores the config key in AppConfig, in preferences, and in
                    // the key store through JidUtils. The hash is stored only when it is
                    // non-empty, so an empty hash leaves any earlier hash in place in AppConfig
                    // and preferences. Any other hash version clears both key and hash everywhere.
                    if (hashVersion == 2) {
                        AppConfig.configKey = configKey;
                        edit.putString("server_props:config_key", configKey);
                        JidUtils.setConfigKey(appConfig.configKeyStore, configKey);
                        if (!TextUtils.isEmpty(configHash)) {
                            AppConfig.configHash = configHash;
                            edit.putString("server_props:config_hash", configHash);
                        }
                    } else {
                        AppConfig.configKey = null;
                        edit.remove("server_props:config_key");
                        JidUtils.setConfigKey(appConfig.configKeyStore, null);
                        AppConfig.configHash = null;
                        edit.remove("server_props:config_hash");
                    }
                    // Applies everything gathered so far. The refresh time put on the next line
                    // goes into the same Editor and is written by the apply at the end of the
                    // case, together with the terms changes.
                    edit.apply();
                    edit.putLong("groups_server_props_last_refresh_time", AppConfig.lastRefreshTime);
                }
                // Runs after the first lock is released. The second lock below covers only the
                // static terms fields, and the tosManager calls run after that lock is released
                // too.
                if (hashVersion == 1 || !TextUtils.isEmpty(configHash)) {
                    boolean tosChanged;
                    synchronized (AppConfig.class) {
                        tosChanged = false;
                        // tos2_version is mirrored into preferences, or removed from them when the
                        // map has no such key.
                        AppConfig.tos2Version = waProps.get("tos2_version");
                        if (AppConfig.tos2Version == null) {
                            edit.remove("tos_update_v2_version");
                        } else {
                            edit.putString("tos_update_v2_version", AppConfig.tos2Version);
                        }
                        String newTos2 = waProps.get("tos2");
                        if (!TextUtils.isEmpty(newTos2)) {
                            // Compares against the value already committed in prefs, not against
                            // this Editor's pending changes. An unchanged value skips the log, the
                            // clear and the parse.
                            String oldTos2 = prefs.getString("tos_update_v2", null);
                            if (!TextUtils.equals(newTos2, oldTos2)) {
                                Log.i("tosupdate/changed from " + oldTos2 + " to " + newTos2);
                                AppConfig.tosUpdate.clear();
                                // "0" withdraws the terms update
                                if ("0".equals(newTos2)) {
                                    // Both terms keys are removed, AppConfig.tosUpdate stays
                                    // cleared, and tosChanged makes onTosRemoved run after the
                                    // lock is released.
                                    edit.remove("tos_update_v2_version");
                                    edit.remove("tos_update_v2");
                                    tosChanged = true;
                                } else {
                                    edit.putString("tos_update_v2", newTos2);
                                    // Any other new value is stored raw and parsed into
                                    // AppConfig.tosUpdate, replacing the map that was just
                                    // cleared.
                                    AppConfig.tosUpdate = AppConfig.parseTosUpdate(newTos2);
                                }
                            }
                            // Set for any non-empty value other than 0, even one that matches the
                            // stored value, so the pending-count check below runs on every such
                            // message.
                            if (!"0".equals(newTos2)) {
                                removeTosBanner = true;
                            }
                        }
                    }
                    if (tosChanged) {
                        tosManager.onTosRemoved();
                    }
                    if (removeTosBanner) {
                        boolean hasPendingMessages;
                        SyncState syncState = tosManager.syncState;
                        // The pending count is read under the SyncState monitor. notifyChanged is
                        // called after that monitor is released, and only when at least one item
                        // is pending.
                        synchronized (syncState) {
                            hasPendingMessages = syncState.store.getPendingCount() > 0;
                        }
                        if (hasPendingMessages) {
                            tosManager.notifier.notifyChanged();
                        }
                    }
                    // Only when DebugFlags.isDebug() is true, the map's debug_chat_host value,
                    // which may be null, is passed to ChatHostConfig for the application.
                    if (DebugFlags.isDebug()) {
                        Application debugApplication = appConfig.appContext.application;
                        String string = waProps.get("debug_chat_host");
                        if (DebugFlags.isDebug()) {
                            ChatHostConfig.setDebugChatHost(ChatHostConfig.get(debugApplication), string);
                        }
                    }
                }
                // Commits the terms edits and the refresh time added after the first apply. On
                // paths that skip the terms block, it still writes that refresh time.
                edit.apply();
                return true;
            }
            case 13: {
                Bundle data13 = (Bundle) msg.obj;
                String msgId = data13.getString("msgId");
                // The jid string is resolved on the caller's thread. The remaining work runs later
                // on the WorkQueue, where DeliveryTask receives this handler, the resolved Jid,
                // the timestamp, the status and the message id.
                Jid jidFromServiceId = contactStore.resolve(data13.getString("jid"));
                long jidInfoIndex = data13.getLong("timestamp");
                String jidInfo = data13.getString("status");
                workQueue.execute(new DeliveryTask(this, jidFromServiceId, jidInfoIndex, jidInfo, msgId));
                return true;
            }
            case 14: {
                Bundle data14 = (Bundle) msg.obj;
                String msgId = data14.getString("msgId");
                // Same pattern as type 13, passing only the resolved Jid and the message id. The
                // task runs on the WorkQueue, so handleMessage returns true before the task
                // completes.
                Jid jidFromServiceId = contactStore.resolve(data14.getString("jid"));
                workQueue.execute(new JidMessageTask(this, jidFromServiceId, msgId));
                return true;
            }
        }
        // Reached only for types outside the switch, telling the caller the message was not
        // consumed.
        return false;
    }

}
