/*
 * Every server property is held as a static field with a built-in default. The first getInstance,
 * which needs AppComponent.instance, opens the property preferences, and load copies each stored
 * value over its field, keeping the current value when a key is missing. Each readServerProp
 * overload parses one server string, falls back to a default on null or bad input, and stages the
 * result in a preferences editor; readBoundedServerProp adds a range check. PropsObservers then
 * tells listeners, such as App's payments starter, that a set of properties was applied.
 */
package com.NorviLin;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorviLin.constants.AppConstants;
import com.NorviLin.core.AppComponent;
import com.lanvedor.util.Log;
import com.lanvedor.util.ObserverList;

import java.util.HashMap;
import java.util.Map;

/**
 * Server properties. AppMessagingXmppHandler sets the static fields from each update under the
 * class lock and writes them to the AppConstants.serverPropsPrefName preferences through the
 * readServerProp calls; getInstance loads them back from there.
 */
public final class AppConfig {
    /**
     * A constant, not a server property; load never touches it.
     */
    public static final boolean INDEX_MENTIONS = true;
    /**
     * Defaults of the properties read with them. They are not sent by the server.
     */
    public static boolean contactIndexingUiEnabledDefault, mediaViewExoplayerDefault, gcmFgServiceDefault,
            changeNumberV2Default, groupsV3Default, searchInStorageUsageDefault, restrictGroupsDefault,
            mmsForwardPartiallyDownloadedVideoDefault, mmsResumeCheckChatdDefault,
            mmsForwardUploadingMediaEnabledDefault, optimisticImageProcessingEnabledDefault,
            stickerSearchEnabledDefault, removeOldChatNotificationsDefault, gdprReportDefault,
            voiceNoteLockingEnabledDefault, contentStickerSearchEnabledDefault, starredGifsDefault,
            businessProductCatalogDefault, broadcastNoncontactsDefault, selectEmAllDefault,
            callInRemoteDefault, callOutRemoteDefault, videoCallRemoteDefault, audioPickerDefault,
            multiShareTextPreviewDefault, multiShareFilePreviewDefault, suspiciousLinksDefault,
            inlineVideoDefault, finalLiveLocationDefault, ignoreMutedInBadgeCountDefault,
            conversationSwipeToReplyDefault, profiloEnabledDefault, stadDisplayDefault,
            groupCallV2Default, telecomFrameworkDefault, addContactByPhoneNumberEnabledDefault,
            continuousPttPlayDefault, lightSharedPreferencesEnabledDefault, gifSearchV2Default,
            productSendingV2Default;
    /**
     * These have no initializer, so they start at 0, just as the boolean defaults above start at
     * false.
     */
    public static int groupDescriptionLengthDefault, announcementGroupsDefault, stadTrafficDefault, fieldstatsBeaconChanceDefault;
    public static long fwdUiStartTsDefault;
    public static long lastRefreshTime;
    public static int lastVersion;
    public static long refreshIntervalMs;
    public static String configKey;
    public static String configHash;
    public static String tos2Version;
    /**
     * Key-value pairs from tos_update_v2, parsed by parseTosUpdate; empty when nothing is stored.
     */
    public static Map<String, String> tosUpdate = new HashMap<>();
    /**
     * The field is one less than the stored participants_size_limit: a stored 257 gives 256.
     */
    public static int maxParticipants = 256;
    public static int subjectLengthLimit = 25;
    public static int mediaLimitMb = 16;
    public static int mediaLimitAutoDownloadMb = 32;
    public static int broadcastListSizeLimit = 256;
    public static int imageMaxKbytes = 1024;
    public static int documentLimitMb = 64;
    public static int prekeyExpirationDays = 60;
    public static int imageQuality = 80;
    public static int imageMaxEdge = 1600;
    public static boolean forceLongConnect;
    public static int placesSource = -1;
    public static int gdriveMaxConcurrentReads = 4;
    /**
     * 86400 s is one day.
     */
    public static int heartbeatIntervalSeconds = 86400;
    public static int gifProvider = -1;
    public static int maxKeys = 812;
    public static int pingTimeoutSeconds = 32;
    public static int videoMaxBitrate = 5000;
    public static boolean contactArrayEnabled = true;
    public static boolean contactIndexingEnabled = true;
    /**
     * Static fields are initialized in text order, so this takes the value its default has at
     * class load, which is false because the default has no initializer. The same holds for every
     * field below that starts from a Default.
     */
    public static boolean contactIndexingUiEnabled = contactIndexingUiEnabledDefault;
    public static int statusImageQuality = 50;
    public static int statusImageMaxEdge = 1280;
    public static int statusVideoMaxDuration = 45;
    public static boolean mediaViewExoplayer = mediaViewExoplayerDefault;
    public static boolean p2pPay;
    public static boolean gcmFgService = gcmFgServiceDefault;
    /**
     * 86400 s, one day, the same as the heartbeat default.
     */
    public static int fieldstatsSendIntervalSeconds = 86400;
    public static int groupDescriptionLength = groupDescriptionLengthDefault;
    public static int vnameCertStalenessThreshold = 43200;
    public static boolean googleDriveEnabled = true;
    public static boolean mediaFilterUiEnabled;
    public static int docDetectionImageQuality = 100;
    public static int docDetectionImageMaxEdge = 3000;
    public static boolean docDetectionEnabled;
    public static boolean changeNumberV2 = changeNumberV2Default;
    public static boolean groupsV3 = groupsV3Default;
    public static boolean searchInStorageUsage = searchInStorageUsageDefault;
    public static boolean restrictGroups = restrictGroupsDefault;
    /**
     * announcementGroupsDefault starts at 0, so this field starts at -1. load reads it back with
     * the same offset of one.
     */
    public static int announcementGroups = announcementGroupsDefault - 1;
    public static boolean mmsForwardPartiallyDownloadedVideo = mmsForwardPartiallyDownloadedVideoDefault;
    public static boolean mmsResumeCheckChatd = mmsResumeCheckChatdDefault;
    public static boolean mmsForwardUploadingMediaEnabled = mmsForwardUploadingMediaEnabledDefault;
    public static boolean optimisticImageProcessingEnabled = optimisticImageProcessingEnabledDefault;
    public static int announcementToggleTimeHours = 72;
    public static int fsTimeSpent;
    public static boolean stickersEnabled = true;
    public static boolean stickerSearchEnabled = stickerSearchEnabledDefault;
    public static boolean removeOldChatNotifications = removeOldChatNotificationsDefault;
    public static boolean gdprReport = gdprReportDefault;
    public static boolean voiceNoteLockingEnabled = voiceNoteLockingEnabledDefault;
    public static boolean contentStickerSearchEnabled = contentStickerSearchEnabledDefault;
    public static boolean starredGifs = starredGifsDefault;
    public static boolean businessProductCatalog = businessProductCatalogDefault;
    public static boolean businessDetailsSummary;
    public static boolean broadcastNoncontacts = broadcastNoncontactsDefault;
    public static boolean selectEmAll = selectEmAllDefault;
    public static boolean paymentsDisableSwitchPsp;
    public static boolean callInRemote = callInRemoteDefault;
    public static boolean callOutRemote = callOutRemoteDefault;
    public static boolean videoCallRemote = videoCallRemoteDefault;
    public static int paymentsUpiTransactionLimit = 5000;
    public static boolean audioPicker = audioPickerDefault;
    public static boolean multiShareTextPreview = multiShareTextPreviewDefault;
    public static boolean multiShareFilePreview = multiShareFilePreviewDefault;
    /**
     * load reads this key with getLong, so it has to be staged with the long readServerProp; the
     * int overload would store an int and make getLong fail.
     */
    public static long fwdUiStartTs = fwdUiStartTsDefault;
    public static boolean suspiciousLinks = suspiciousLinksDefault;
    public static boolean paymentsRequestMessages;
    public static int multicastLimitRestricted = 5;
    public static int multicastLimitGlobal = 20;
    public static boolean quickForwardRestrictEnabled = true;
    public static boolean quickForwardGlobalDisabled;
    public static boolean inlineVideo = inlineVideoDefault;
    public static int useDownloadableEmoji;
    public static boolean finalLiveLocation = finalLiveLocationDefault;
    public static int jidCorruptionContactsLogCount;
    public static boolean ignoreMutedInBadgeCount = ignoreMutedInBadgeCountDefault;
    public static boolean conversationSwipeToReply = conversationSwipeToReplyDefault;
    public static boolean profiloEnabled = profiloEnabledDefault;
    public static boolean stadDisplay = stadDisplayDefault;
    public static int stadTraffic = stadTrafficDefault;
    public static int sigquitAnrDetectorRolloverPercent;
    public static int wamBufferCount = 2;
    public static boolean groupCallV2 = groupCallV2Default;
    public static boolean telecomFramework = telecomFrameworkDefault;
    public static boolean addContactByPhoneNumberEnabled = addContactByPhoneNumberEnabledDefault;
    public static int fieldstatsBeaconChance = fieldstatsBeaconChanceDefault;
    public static int sigquitAnrDetectorReleaseRolloverPercent;
    public static boolean continuousPttPlay = continuousPttPlayDefault;
    public static boolean lightSharedPreferencesEnabled = lightSharedPreferencesEnabledDefault;
    public static boolean gifSearchV2 = gifSearchV2Default;
    public static boolean productSendingV2 = productSendingV2Default;
    public static boolean statusRanking;
    public static boolean statusRankingSignalCollection;
    public static float strankEngStart;
    public static float strankEngLength;
    public static float strankEngTime;
    public static float strankEngReply;
    public static float strankEngIgnore;
    public static float strankEngRewatch;
    public static float strankEntryDirect;
    public static float strankEntryTimeout;
    public static float strankContentText;
    public static float strankContentVideo;
    public static float strankSt1d;
    public static float strankSt8d;
    public static float strankSt28d;
    public static float strankSt84d;
    public static float strankWReply;
    public static float strankWRecency;
    public static float strankWIgnore;
    public static float strankWNonStatus;
    public static float strankWIncoming;
    public static float strankWOutgoing;
    public static float strankWMedia;
    public static float strankWCall;
    public static float strankWGroup;
    public static float strankWChrono;
    public static boolean stickersKeyboardIntegrationEnabled;
    public static int sigquitAnrDetector64bitRolloverPercent;
    /**
     * Tuning of the status ad scores, copied by StatusAdsEvaluator.
     */
    public static double scoreThreshold, scoreDurationExponent, scoreExponent, scoreImpressionExponent, scoreRemainderFactor,
            scoreViewCountExponent, scorePrimaryKindWeight, scoreSecondaryKindWeight, scorePrimaryValueWeight, scoreSecondaryValueWeight;

    /**
     * Volatile so that, under double-checked locking, a thread that sees a non-null instance also
     * sees everything the constructor did.
     */
    private static volatile AppConfig instance;
    public final AppComponent appContext;
    /**
     * Listeners told after each applied set of properties; App registers one that reacts to
     * p2p_pay.
     */
    public final PropsObservers propsListener = new PropsObservers();
    /**
     * The private preferences that load reads from.
     */
    public final SharedPreferences configKeyStore;

    private AppConfig(AppComponent appContext) {
        this.appContext = appContext;
        this.configKeyStore = appContext.application.getSharedPreferences(AppConstants.serverPropsPrefName, Context.MODE_PRIVATE);
        // Because loading happens in the constructor, the static fields hold stored values from
        // the first getInstance on; before that they hold the built-in defaults.
        load(this.configKeyStore);
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    // Needs AppComponent.instance, which App.onCreate sets before any other
                    // start-up work.
                    instance = new AppConfig(AppComponent.instance);
                }
            }
        }
        return instance;
    }

    /**
     * Takes the same class lock that property updates use, so no reader under that lock sees half
     * of an update. Each getter's default is the field's current value, so a missing key changes
     * nothing. A key stored with a type other than its getter's makes SharedPreferences throw
     * ClassCastException, so each key must be staged with the matching readServerProp overload.
     */
    static void load(SharedPreferences p) {
        synchronized (AppConfig.class) {
            // Bookkeeping of the property refresh: last version, refresh interval, refresh time,
            // config key and config hash, each 0 or null when never stored.
            lastVersion = p.getInt("server_props:last_version", 0);
            refreshIntervalMs = p.getLong("server_props:refresh", 0L);
            lastRefreshTime = p.getLong("groups_server_props_last_refresh_time", 0L);
            configKey = p.getString("server_props:config_key", null);
            configHash = p.getString("server_props:config_hash", null);
            tos2Version = p.getString("tos_update_v2_version", null);
            // A missing tos_update_v2 gives an empty map, which replaces any earlier map.
            tosUpdate = parseTosUpdate(p.getString("tos_update_v2", null));
            // The stored value carries one extra, which is removed here. The default is raised by
            // one first, so a missing key leaves maxParticipants unchanged, e.g. 256 + 1 - 1 =
            // 256.
            maxParticipants = p.getInt("participants_size_limit", maxParticipants + 1) - 1;
            subjectLengthLimit = p.getInt("subject_length_limit", subjectLengthLimit);
            mediaLimitMb = p.getInt("media_limit_mb", mediaLimitMb);
            mediaLimitAutoDownloadMb = p.getInt("media_limit_auto_download_mb", mediaLimitAutoDownloadMb);
            broadcastListSizeLimit = p.getInt("broadcast_list_size_limit", broadcastListSizeLimit);
            imageMaxKbytes = p.getInt("image_max_kbytes", imageMaxKbytes);
            documentLimitMb = p.getInt("document_limit_mb", documentLimitMb);
            prekeyExpirationDays = p.getInt("prekey_expiration_days", prekeyExpirationDays);
            imageQuality = p.getInt("image_quality", imageQuality);
            imageMaxEdge = p.getInt("image_max_edge", imageMaxEdge);
            forceLongConnect = p.getBoolean("force_long_connect", forceLongConnect);
            placesSource = p.getInt("places_source", placesSource);
            gdriveMaxConcurrentReads = p.getInt("gdrive_max_concurrent_reads", gdriveMaxConcurrentReads);
            heartbeatIntervalSeconds = p.getInt("heartbeat_interval_seconds", heartbeatIntervalSeconds);
            gifProvider = p.getInt("gif_provider", gifProvider);
            maxKeys = p.getInt("max_keys", maxKeys);
            pingTimeoutSeconds = p.getInt("ping_timeout_s", pingTimeoutSeconds);
            videoMaxBitrate = p.getInt("video_max_bitrate", videoMaxBitrate);
            contactArrayEnabled = p.getBoolean("contact_array_enabled", contactArrayEnabled);
            contactIndexingEnabled = p.getBoolean("contact_indexing_enabled", contactIndexingEnabled);
            contactIndexingUiEnabled = p.getBoolean("contact_indexing_ui_enabled", contactIndexingUiEnabled);
            statusImageQuality = p.getInt("status_image_quality", statusImageQuality);
            statusImageMaxEdge = p.getInt("status_image_max_edge", statusImageMaxEdge);
            statusVideoMaxDuration = p.getInt("status_video_max_duration", statusVideoMaxDuration);
            mediaViewExoplayer = p.getBoolean("media_view_exoplayer", mediaViewExoplayer);
            // App's props listener checks this field after each applied set of properties, so the
            // field must be updated before onServerPropsChanged is called.
            p2pPay = p.getBoolean("p2p_pay", p2pPay);
            gcmFgService = p.getBoolean("gcm_fg_service", gcmFgService);
            fieldstatsSendIntervalSeconds = p.getInt("fieldstats_sis", fieldstatsSendIntervalSeconds);
            groupDescriptionLength = p.getInt("group_description_length", groupDescriptionLength);
            vnameCertStalenessThreshold = p.getInt("vname_cert_staleness_threshold", vnameCertStalenessThreshold);
            googleDriveEnabled = p.getBoolean("google_drive_enabled", googleDriveEnabled);
            mediaFilterUiEnabled = p.getBoolean("media_filter_ui_enabled", mediaFilterUiEnabled);
            docDetectionImageQuality = p.getInt("doc_detection_image_quality", docDetectionImageQuality);
            docDetectionImageMaxEdge = p.getInt("doc_detection_image_max_edge", docDetectionImageMaxEdge);
            docDetectionEnabled = p.getBoolean("doc_detection_enabled", docDetectionEnabled);
            changeNumberV2 = p.getBoolean("change_num_v2", changeNumberV2);
            groupsV3 = p.getBoolean("groups_v3", groupsV3);
            searchInStorageUsage = p.getBoolean("search_in_storage_usage", searchInStorageUsage);
            restrictGroups = p.getBoolean("restrict_groups", restrictGroups);
            // The same offset of one as participants_size_limit: a stored 0 gives -1, the built-in
            // starting value, and a stored 2 gives 1.
            announcementGroups = p.getInt("announcement_groups", announcementGroups + 1) - 1;
            mmsForwardPartiallyDownloadedVideo = p.getBoolean("mms_forward_partially_downloaded_video", mmsForwardPartiallyDownloadedVideo);
            mmsResumeCheckChatd = p.getBoolean("mms_resume_check_chatd", mmsResumeCheckChatd);
            mmsForwardUploadingMediaEnabled = p.getBoolean("mms_forward_uploading_media_enabled", mmsForwardUploadingMediaEnabled);
            optimisticImageProcessingEnabled = p.getBoolean("optimistic_image_processing_enabled", optimisticImageProcessingEnabled);
            announcementToggleTimeHours = p.getInt("announcement_toggle_time_hours", announcementToggleTimeHours);
            fsTimeSpent = p.getInt("fs_time_spent", fsTimeSpent);
            stickersEnabled = p.getBoolean("stickers", stickersEnabled);
            stickerSearchEnabled = p.getBoolean("sticker_search_enabled", stickerSearchEnabled);
            removeOldChatNotifications = p.getBoolean("remove_old_chat_notifications", removeOldChatNotifications);
            gdprReport = p.getBoolean("gdpr_report", gdprReport);
            voiceNoteLockingEnabled = p.getBoolean("voice_note_locking_enabled", voiceNoteLockingEnabled);
            contentStickerSearchEnabled = p.getBoolean("content_sticker_search_enabled", contentStickerSearchEnabled);
            starredGifs = p.getBoolean("starred_gifs", starredGifs);
            businessProductCatalog = p.getBoolean("business_product_catalog", businessProductCatalog);
            businessDetailsSummary = p.getBoolean("business_details_summary", businessDetailsSummary);
            broadcastNoncontacts = p.getBoolean("broadcast_noncontacts", broadcastNoncontacts);
            selectEmAll = p.getBoolean("select_em_all", selectEmAll);
            paymentsDisableSwitchPsp = p.getBoolean("payments_disable_switch_psp", paymentsDisableSwitchPsp);
            callInRemote = p.getBoolean("call_in_remote", callInRemote);
            callOutRemote = p.getBoolean("call_out_remote", callOutRemote);
            videoCallRemote = p.getBoolean("video_call_remote", videoCallRemote);
            paymentsUpiTransactionLimit = p.getInt("payments_upi_transaction_limit", paymentsUpiTransactionLimit);
            audioPicker = p.getBoolean("audio_picker", audioPicker);
            multiShareTextPreview = p.getBoolean("multi_share_text_preview", multiShareTextPreview);
            multiShareFilePreview = p.getBoolean("multi_share_file_preview", multiShareFilePreview);
            fwdUiStartTs = p.getLong("fwd_ui_start_ts", fwdUiStartTs);
            suspiciousLinks = p.getBoolean("suspicious_links", suspiciousLinks);
            paymentsRequestMessages = p.getBoolean("payments_request_messages", paymentsRequestMessages);
            multicastLimitRestricted = p.getInt("multicast_limit_restricted", multicastLimitRestricted);
            multicastLimitGlobal = p.getInt("multicast_limit_global", multicastLimitGlobal);
            quickForwardRestrictEnabled = p.getBoolean("quick_forward_restrict_enabled", quickForwardRestrictEnabled);
            quickForwardGlobalDisabled = p.getBoolean("quick_forward_global_disabled", quickForwardGlobalDisabled);
            inlineVideo = p.getBoolean("inline_video", inlineVideo);
            useDownloadableEmoji = p.getInt("use_downloadable_emoji_int", useDownloadableEmoji);
            finalLiveLocation = p.getBoolean("final_live_location", finalLiveLocation);
            jidCorruptionContactsLogCount = p.getInt("jid_corruption_contacts_log_count", jidCorruptionContactsLogCount);
            ignoreMutedInBadgeCount = p.getBoolean("ignore_muted_in_badge_count", ignoreMutedInBadgeCount);
            conversationSwipeToReply = p.getBoolean("conversation_swipe_to_reply", conversationSwipeToReply);
            profiloEnabled = p.getBoolean("profilo_enabled", profiloEnabled);
            stadDisplay = p.getBoolean("stad_display", stadDisplay);
            stadTraffic = p.getInt("stad_traffic_int", stadTraffic);
            sigquitAnrDetectorRolloverPercent = p.getInt("sigquit_anr_detector_rollover_percent", sigquitAnrDetectorRolloverPercent);
            wamBufferCount = p.getInt("wam_buffer_count", wamBufferCount);
            groupCallV2 = p.getBoolean("group_call_v2", groupCallV2);
            telecomFramework = p.getBoolean("telecom_framework", telecomFramework);
            addContactByPhoneNumberEnabled = p.getBoolean("add_contact_by_phone_number_enabled", addContactByPhoneNumberEnabled);
            fieldstatsBeaconChance = p.getInt("fieldstats_beacon_chance", fieldstatsBeaconChance);
            sigquitAnrDetectorReleaseRolloverPercent = p.getInt("sigquit_anr_detector_release_rollover_percent", sigquitAnrDetectorReleaseRolloverPercent);
            continuousPttPlay = p.getBoolean("continuous_ptt_play", continuousPttPlay);
            lightSharedPreferencesEnabled = p.getBoolean("light_shared_preferences_enabled", lightSharedPreferencesEnabled);
            gifSearchV2 = p.getBoolean("gif_search_v2", gifSearchV2);
            productSendingV2 = p.getBoolean("product_sending_v2", productSendingV2);
            statusRanking = p.getBoolean("status_ranking", statusRanking);
            statusRankingSignalCollection = p.getBoolean("status_ranking_signal_collection", statusRankingSignalCollection);
            // The strank_ ranking values stay at 0.0 until a value is stored.
            strankEngStart = p.getFloat("strank_eng_start", strankEngStart);
            strankEngLength = p.getFloat("strank_eng_length", strankEngLength);
            strankEngTime = p.getFloat("strank_eng_time", strankEngTime);
            strankEngReply = p.getFloat("strank_eng_reply", strankEngReply);
            strankEngIgnore = p.getFloat("strank_eng_ignore", strankEngIgnore);
            strankEngRewatch = p.getFloat("strank_eng_rewatch", strankEngRewatch);
            strankEntryDirect = p.getFloat("strank_entry_direct", strankEntryDirect);
            strankEntryTimeout = p.getFloat("strank_entry_timeout", strankEntryTimeout);
            strankContentText = p.getFloat("strank_content_text", strankContentText);
            strankContentVideo = p.getFloat("strank_content_video", strankContentVideo);
            strankSt1d = p.getFloat("strank_st_1d", strankSt1d);
            strankSt8d = p.getFloat("strank_st_8d", strankSt8d);
            strankSt28d = p.getFloat("strank_st_28d", strankSt28d);
            strankSt84d = p.getFloat("strank_st_84d", strankSt84d);
            strankWReply = p.getFloat("strank_w_reply", strankWReply);
            strankWRecency = p.getFloat("strank_w_recency", strankWRecency);
            strankWIgnore = p.getFloat("strank_w_ignore", strankWIgnore);
            strankWNonStatus = p.getFloat("strank_w_non_status", strankWNonStatus);
            strankWIncoming = p.getFloat("strank_w_incoming", strankWIncoming);
            strankWOutgoing = p.getFloat("strank_w_outgoing", strankWOutgoing);
            strankWMedia = p.getFloat("strank_w_media", strankWMedia);
            strankWCall = p.getFloat("strank_w_call", strankWCall);
            strankWGroup = p.getFloat("strank_w_group", strankWGroup);
            strankWChrono = p.getFloat("strank_w_chrono", strankWChrono);
            stickersKeyboardIntegrationEnabled = p.getBoolean("stickers_keyboard_integration_enabled", stickersKeyboardIntegrationEnabled);
            sigquitAnrDetector64bitRolloverPercent = p.getInt("sigquit_anr_detector_64bit_rollover_percent", sigquitAnrDetector64bitRolloverPercent);
        }
    }

    /**
     * The longest status video, in ms.
     */
    public static long getMaxDuration() {
        // Multiplied as a long, e.g. the default 45 gives 45000.
        return statusVideoMaxDuration * 1000L;
    }

    /**
     * The status ad traffic mode (0 when ads are off): 1 prefetches ads, 2 and 3 download them
     * when shown.
     */
    public static int getAdRefreshInterval() {
        // With stadDisplay off, the traffic value is ignored, e.g. stadTraffic 2 with stadDisplay
        // false gives 0.
        return stadDisplay ? stadTraffic : 0;
    }

    /**
     * The weight of the seen and reported status signals: no server property sets it, so they
     * count in full.
     */
    public static double getSignalWeight() {
        // A constant, so callers get the same weight whatever properties have arrived.
        return 1.0;
    }

    /**
     * The terms update "tos2" as comma-separated key=value pairs; malformed pairs are skipped.
     */
    public static Map<String, String> parseTosUpdate(String value) {
        Map<String, String> result = new HashMap<>();
        // Null gives an empty map, never null.
        if (value != null) {
            // Example: "a=1, b = 2,,c,=x,k=u=v" gives a→1, b→2 and k→u=v. The empty piece is
            // skipped silently, while "c" and "=x" are logged; an '=' at index 0 means there is no
            // key. A repeated key keeps its last value.
            for (String pair : value.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                } else if (!pair.trim().isEmpty()) {
                    Log.w("server-props/tos2 malformed " + pair);
                }
            }
        }
        return result;
    }

    /**
     * The server value, or def when it is missing (null) or unparsable. The result is put in the
     * editor under name, so the preferences always hold what the field holds.
     */
    public static int readServerProp(String name, int def, String serverValue, SharedPreferences.Editor editor) {
        // Whitespace around the number is trimmed, e.g. " 42 " gives 42. "4x", or a value beyond
        // the int range such as "3000000000", gives def and a log line; null gives def without
        // logging.
        int value = def;
        if (serverValue != null) {
            try {
                value = Integer.parseInt(serverValue.trim());
            } catch (NumberFormatException e) {
                Log.w("server-props/invalid " + name + " " + serverValue);
            }
        }
        // Written on every path, default included, so the staged value always equals the returned
        // one. Nothing is saved until the caller applies or commits the editor.
        editor.putInt(name, value);
        return value;
    }

    public static long readServerProp(String name, long def, String serverValue, SharedPreferences.Editor editor) {
        long value = def;
        if (serverValue != null) {
            try {
                // The same rules as the int overload, within the long range.
                value = Long.parseLong(serverValue.trim());
            } catch (NumberFormatException e) {
                Log.w("server-props/invalid " + name + " " + serverValue);
            }
        }
        editor.putLong(name, value);
        return value;
    }

    public static float readServerProp(String name, float def, String serverValue, SharedPreferences.Editor editor) {
        float value = def;
        if (serverValue != null) {
            try {
                // Float.parseFloat also accepts forms such as "1e3" (1000.0) and "NaN", and these
                // pass through as numbers.
                value = Float.parseFloat(serverValue.trim());
            } catch (NumberFormatException e) {
                Log.w("server-props/invalid " + name + " " + serverValue);
            }
        }
        editor.putFloat(name, value);
        return value;
    }

    /**
     * "1" or "true" and "0" or "false" (any case).
     */
    public static boolean readServerProp(String name, boolean def, String serverValue, SharedPreferences.Editor editor) {
        boolean value = def;
        // Only an exact "1" or "0" counts, and nothing is trimmed, so " 1" or "yes" keeps def and
        // is logged; "TRUE" and "False" are accepted.
        if ("1".equals(serverValue) || "true".equalsIgnoreCase(serverValue)) {
            value = true;
        } else if ("0".equals(serverValue) || "false".equalsIgnoreCase(serverValue)) {
            value = false;
        } else if (serverValue != null) {
            Log.w("server-props/invalid " + name + " " + serverValue);
        }
        editor.putBoolean(name, value);
        return value;
    }

    /**
     * As readServerProp, but a value below min or above max (a null bound is open) gives def.
     */
    public static int readBoundedServerProp(String name, int def, String serverValue, Integer min, Integer max, SharedPreferences.Editor editor) {
        // The plain read has already staged the value. A value out of range is replaced by def and
        // staged again, and the later put wins in the editor. With min 1 and max 100, "500" gives
        // def and "100" gives 100. def itself is never checked against the bounds.
        int value = readServerProp(name, def, serverValue, editor);
        if ((min != null && value < min) || (max != null && value > max)) {
            Log.w("server-props/out-of-range " + name + " " + value);
            value = def;
            editor.putInt(name, value);
        }
        return value;
    }

    /**
     * Told after each applied set of server properties, with the server's map.
     */
    public interface PropsListener {
        void onServerPropsChanged(Map<String, String> props);
    }

    public static final class PropsObservers extends ObserverList<PropsListener> {
        public void onServerPropsChanged(Map<String, String> props) {
            // Runs each listener on the calling thread, one after another, before returning.
            for (PropsListener listener : this.observers) {
                listener.onServerPropsChanged(props);
            }
        }
    }
}
