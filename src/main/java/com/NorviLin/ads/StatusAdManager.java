package com.NorviLin.ads;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.NorviLin.AppConfig;
import com.NorviLin.MessageAcker;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.messaging.MessageHandler;
import com.NorviLin.protocol.StanzaKey;
import com.lanvedor.stickers.MediaDownloader;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A collection of functions which are specific to sponsored status ads.
 */
public class StatusAdManager implements MessageHandler {

    private static volatile StatusAdManager instance;

    private final AppComponent appContext;
    public final Clock clock;
    public final AppInfo asyncExecutor;
    public final AdNetworkState listener;
    public final ConnectionSession messenger;
    private final AppConfig mediaManager;
    private final MessageAcker stanzaProcessor;
    public final AdStore adDatabase;
    public final AdPreferences adPreferences;
    private final StatusAdLogger adEventLogger;
    public final StatusAdGate adPolicyState;
    private final MediaDownloader mediaDownloader;

    // Debug FBID sent along with ad requests
    public String debugFbId = null;

    /**
     * Private Constructor.
     * Use getInstance() to obtain the object instead
     */
    private StatusAdManager(AppComponent appContext, Clock clock, AppInfo asyncExecutor, AdNetworkState listener,
            ConnectionSession messenger, AppConfig mediaManager, MessageAcker stanzaProcessor,
            AdStore adDatabase, AdPreferences adPreferences, StatusAdLogger statusAdLogger,
            StatusAdGate adPolicyState, MediaDownloader mediaDownloader) {
        this.appContext = appContext;
        this.clock = clock;
        this.asyncExecutor = asyncExecutor;
        this.listener = listener;
        this.messenger = messenger;
        this.mediaManager = mediaManager;
        this.stanzaProcessor = stanzaProcessor;
        this.adDatabase = adDatabase;
        this.adPreferences = adPreferences;
        this.adEventLogger = statusAdLogger;
        this.adPolicyState = adPolicyState;
        this.mediaDownloader = mediaDownloader;
    }

    /**
     * Double-checked locking, which works because instance is volatile. The store is created
     * before the manager so it can be passed to the constructor.
     */
    public static StatusAdManager getInstance() {
        if (instance == null) {
            synchronized (StatusAdManager.class) {
                if (instance == null) {
                    if (AdStore.instance == null) {
                        synchronized (AdStore.class) {
                            if (AdStore.instance == null) {
                                AdStore.instance = new AdStore(AppComponent.instance);
                            }
                        }
                    }
                    instance = new StatusAdManager(AppComponent.instance, Clock.getInstance(),
                            AppInfo.getInstance(), AdNetworkState.getInstance(),
                            ConnectionSession.getInstance(), AppConfig.getInstance(),
                            MessageAcker.getInstance(), AdStore.instance,
                            AdPreferences.getInstance(), StatusAdLogger.getInstance(),
                            StatusAdGate.getInstance(), MediaDownloader.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * The file name is the tracking token plus the media key's extension, so two ads with the same
     * token would share one file.
     */
    public final File getAdFile(StatusAd ad) {
        File adDir = getAdDirectory();
        String adName = ad.trackingToken + "." + MediaFileUtils.getExtension(ad.media.mimetype);
        return new File(adDir, adName);
    }

    public final File getMediaFile(StatusAd ad) {
        return getAdFile(ad);
    }

    /**
     * Report whether an ad may be requested based on the stored policy.
     * Ad will not be requested if:
     * 1. Last server response was an empty ad from the server and we are
     *    still in the defined request gap window.
     * 2. Last successfully displayed ad was shown less than required
     *    number of seconds earlier (based on defined min time gap
     *    of current ad policy).
     * 3. Total number of statuses is less than minimum required.
     * 4. Count of media is less than minimum required.
     *
     * @return True if all the required conditions are satisfied, false otherwise.
     */
    public final boolean shouldShowAd(int statusCount, int mediaCount) {
        // A stored timestamp of 0 makes each gap check pass, because the elapsed time is then the
        // whole clock value.
        long now = clock.now();

        // If the last request to the server, which came back empty, is within
        // the fetch policy's suppression period, do not make a new request.
        if (now - adPreferences.getPreferences().getLong("last_ad_empty_ad_response_timestamp_ms", 0)
                < adPreferences.getPreferences().getInt("request_time_gap", 86400) * 1_000L) {
            // The gap is stored in seconds and multiplied by 1_000L to get milliseconds. The long
            // factor keeps the product from overflowing int, so 86400 becomes 86,400,000.
            return false;
        }

        // Check last time of ad show. If within the time show gap then return false.
        if (now - adPreferences.getPreferences().getLong("last_ad_show_timestamp_ms", 0)
                < adPreferences.getPreferences().getInt("time_gap", 86400) * 1_000L) {
            return false;
        }

        // Check status count. If less than min total, return false.
        if (statusCount < adPreferences.getPreferences().getInt("min_total", 4)) {
            return false;
        }

        // Check media count. If less than min media, return false.
        if (mediaCount < adPreferences.getPreferences().getInt("min_media", 20)) {
            return false;
        }

        return true;
    }

    @Override
    public final boolean handleMessage(int event, Message message) {
        Bundle data;
        switch (event) {
            // An empty or null list starts the request-gap suppression that shouldShowAd checks. A
            // non-empty list is handed to a background task.
            case 184: {
                // The returned object is a list of StatusAd objects
                List<StatusAd> statuses = (List) message.obj;
                if (statuses == null || statuses.size() == 0) {
                    // Server does not have any ad, set preference indicating time of
                    // empty ad response message received.
                    adPreferences.getPreferences().edit()
                            .putLong("last_ad_empty_ad_response_timestamp_ms", clock.now()).apply();
                } else {
                    // The task downloads media and writes to the database, so it must not run on
                    // the message-handling thread.
                    asyncExecutor.execute(new FetchAdsTask(listener, this, adDatabase,
                            adEventLogger, adPolicyState, statuses), new Void[0]);
                }
                return true;
            }
            case 185: {
                int errorCode = message.getData().getInt("errorCode");
                return true;
            }
            case 186: {
                data = (Bundle) message.obj;
                String trackingToken = data.getString("trackingToken");
                String[] malformations = data.getStringArray("malformations");
                // Builds the event logged for a malformed ad, carrying its tracking token and the
                // list of malformations.
                AdEvent.Builder builder = new AdEvent.Builder(8);
                builder.trackingToken = trackingToken;
                builder.failure = 3;
                builder.malformations = malformations;
                adEventLogger.logNow(builder.build());
                return true;
            }
            case 187: {
                data = message.getData();
                StanzaKey stanzaKey = (StanzaKey) data.getParcelable("stanzaKey");
                String policyName = data.getString("policyName");
                int minMedia = data.getInt("minMedia");
                int minTotal = data.getInt("minStatuses");
                int timeGap = data.getInt("timeGap");
                int requestTimeGap = data.getInt("requestTimeGap");
                int viewSlot = data.getInt("viewSlot");
                int viewMedia = data.getInt("minViewMedia");
                int viewMediaTotal = data.getInt("viewMediaGap");
                int viewSlotTotal = data.getInt("viewReelGap");

                long now = clock.now();
                // Only a change in policy name rewrites the stored settings. A server policy with
                // the same name but different numbers is ignored.
                if (!adPreferences.getPolicy().name.equals(policyName)) {
                    // If the policy from the server does not match the existing policy,
                    // update the policy stored in SharedPreferences.
                    AdConfig adConfig = new AdConfig(policyName, minMedia, minTotal, timeGap,
                            requestTimeGap, viewSlot, viewMedia, viewMediaTotal, viewSlotTotal);
                    adPreferences.getPreferences().edit()
                            .putString("policy_name", adConfig.name)
                            .putLong("policy_update_timestamp_ms", clock.timestampMs)
                            .putInt("min_media", adConfig.minMedia)
                            .putInt("min_total", adConfig.minStatuses)
                            .putInt("time_gap", adConfig.minTimeGapSec)
                            .putInt("request_time_gap", adConfig.requestTimeGapSec)
                            .putInt("view_media", adConfig.minViewMedia)
                            .putInt("view_slot", adConfig.viewSlots)
                            .putInt("view_media_total", adConfig.viewMediaGap)
                            .putInt("view_slot_total", adConfig.viewReelGap)
                            .apply();
                    // This overwrites the policy_update_timestamp_ms value written just above, so
                    // the clock.now() reading is the one that lasts.
                    adPreferences.getPreferences().edit()
                            .putLong("policy_update_timestamp_ms", clock.now()).apply();
                }
                // The request timestamp is written whether or not the policy changed.
                adPreferences.getPreferences().edit().putLong("policy_request_timestamp_ms", now).apply();
                // The stanza is acknowledged only after the preferences have been queued for
                // writing.
                if (stanzaKey != null) {
                    stanzaProcessor.acknowledge(stanzaKey);
                }

                return true;
            }
            case 188: {
                int errorCode = message.getData().getInt("errorCode");
                return true;
            }
        }
        return true;
    }

    public final File getProfilePicFile(StatusAd ad) {
        File adDir = getAdDirectory();
        String adName = "profile-pic-" + ad.trackingToken + "."
                + MediaFileUtils.getExtension(ad.actor.photoMimetype);
        return new File(adDir, adName);
    }

    @Override
    public final int[] getMessageTypes() {
        // These must match the event numbers handled in handleMessage.
        return new int[]{
                184,
                185,
                186,
                187,
                188
        };
    }

    /**
     * Requests a status ad from the server when ads are enabled, sending the
     * current policy name and the advertising id if it could be read.
     */
    public final void requestAd() {
        // When ads are disabled, nothing is logged and no request timestamp is written.
        if (adPolicyState.isEnabled()) {
            boolean limitAdTracking = false;
            String adId;
            try {
                com.google.android.gms.a.a.a_2.a_3 adIdInfo =
                        com.google.android.gms.a.a.a_2.a(appContext.context);
                limitAdTracking = adIdInfo.b;
                adId = adIdInfo.a;
            } catch (Exception e) {
                // Failing to read the advertising id does not stop the request. The request is
                // sent with a null id and without the limit-tracking flag.
                adId = null;
            }
            adEventLogger.logBatched(new AdEvent.Builder(10).build());
            String policyName = adPreferences.getPolicy().name;
            // The request time is recorded even when there is no connection and nothing is sent.
            adPreferences.getPreferences().edit().putLong("last_ad_request_timestamp_ms", clock.now()).apply();
            String debugFbId = this.debugFbId;
            if (messenger.state.connected) {
                Log.i("app/send-status-ads-ad-request");
                MessageChannel channel = messenger.channel;
                Message request = Message.obtain(null, 0, 201, 0);
                Bundle data = request.getData();
                data.putInt("num", 1);
                data.putString("policyName", policyName);
                data.putBoolean("restricted", limitAdTracking);
                data.putString("adId", adId);
                data.putString("debugFbId", debugFbId);
                channel.send(request);
            }
        }
    }

    /**
     * Deletes expired and stale ads together with their files, then removes
     * actors that no longer have any ad.
     */
    public final void deleteOldAds() {
        long now = clock.now();
        // Only expired ads are logged as action 1. Stale ads are appended afterwards and deleted
        // without that log entry.
        List<StatusAd> ads = adDatabase.getExpiredAds(now);
        for (StatusAd ad : ads) {
            adEventLogger.logAction(ad, 1);
        }
        ads.addAll(adDatabase.getStaleAds());
        for (StatusAd ad : ads) {
            getAdFile(ad).delete();
            getProfilePicFile(ad).delete();
            File linkImageFile = getLinkImageFile(ad);
            if (linkImageFile != null) {
                linkImageFile.delete();
            }
            adDatabase.helper.getWritableDatabase().delete("ads", "tracking_token =?",
                    new String[]{ ad.trackingToken });
        }
        // Runs after the ad rows are deleted, so actors left with no remaining ad are removed too.
        adDatabase.helper.getWritableDatabase()
                .delete("actors", "NOT EXISTS (SELECT * FROM ads WHERE ads.fbid = actors.fbid)", null);
    }

    /**
     * Download the media, profile pic and link image (if any) of {@code ad}
     * into the ads directory. The ad is marked consumed only when every
     * download succeeds, and the fetch is then logged.
     *
     * @param ad the {@link StatusAd}.
     */
    public final void downloadAdMedia(StatusAd ad) {
        File adFile = getAdFile(ad);
        // Each download stops the method at the first failure, which leaves the ad unconsumed.
        // Files that were already downloaded stay on disk.
        if (!mediaDownloader.downloadFile(ad.media.url, adFile, 4)) {
            // Ad file download failed, log the failed fetch.
            adEventLogger.logAction(ad, 2);
            return;
        }

        File profilePicFile = getProfilePicFile(ad);
        if (!mediaDownloader.downloadFile(ad.actor.photoUrl, profilePicFile, 4)) {
            // Profile picture download failed, log the failed fetch.
            adEventLogger.logAction(ad, 2);
            return;
        }

        File linkImageFile = getLinkImageFile(ad);
        // A link-image failure returns without logging anything, unlike the two downloads above.
        if (linkImageFile != null && !mediaDownloader.downloadFile(
                ((LinkAd) ad).linkImageUrl, linkImageFile, 4)) {
            // Link image download failed.
            return;
        }

        AdEvent.Builder builder = new AdEvent.Builder(12);
        builder.trackingToken = ad.trackingToken;
        builder.mediaId = ad.media.id;
        adEventLogger.logBatched(builder.build());
        // Set last, so consumed means every asset was downloaded.
        ad.markConsumed();
    }

    public final File getLinkImageFile(StatusAd ad) {
        if (!(ad instanceof LinkAd)) {
            return null;
        }
        LinkAd linkAd = (LinkAd) ad;
        // An ad with no link URL or no link image has no third asset to fetch or check.
        if (linkAd.linkUrl == null || linkAd.linkImageUrl == null) {
            return null;
        }

        File adDir = getAdDirectory();
        String adName = "link-image-" + linkAd.trackingToken + "."
                + MediaFileUtils.getExtension(linkAd.linkImageMimetype);
        return new File(adDir, adName);
    }

    /**
     * A simple task to mark an ad as "seen" on the database from an another thread.
     */
    public static final class MarkSeenTask extends AsyncTask {
        private final AdStore adDatabase;
        private final StatusAd ad;

        public MarkSeenTask(AdStore adDatabase, StatusAd ad) {
            this.adDatabase = adDatabase;
            this.ad = ad;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs off the main thread because it writes to the database.
            SQLiteDatabase db = adDatabase.helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("seen", true);
            db.update("ads", cv, "tracking_token=?", new String[]{ ad.trackingToken });
            return null;
        }

    }

    /**
     * A task that logs received ads, downloads their media when allowed and stores them.
     */
    static final class FetchAdsTask extends AsyncTask {
        private final AdNetworkState listener;
        private final StatusAdManager manager;
        private final AdStore database;
        private final StatusAdLogger eventLogger;
        private final StatusAdGate policyState;
        private final List<StatusAd> ads;

        public FetchAdsTask(AdNetworkState listener, StatusAdManager manager, AdStore database,
                StatusAdLogger eventLogger, StatusAdGate policyState, List<StatusAd> ads) {
            this.listener = listener;
            this.manager = manager;
            this.database = database;
            this.eventLogger = eventLogger;
            this.policyState = policyState;
            this.ads = ads;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            List<StatusAd> results = new ArrayList<>();

            // Read once, so every ad in the batch follows the same interval.
            int refreshInterval = policyState.getRefreshInterval();

            try {
                // Tags this thread's network traffic with 12 until the finally block clears it.
                TrafficStats.setThreadStatsTag(12);
                for (StatusAd ad : ads) {
                    AdEvent.Builder builder = new AdEvent.Builder(11);
                    builder.trackingToken = ad.trackingToken;
                    eventLogger.logBatched(builder.build());
                    // With interval 1, assets are prefetched and any ad whose download failed is
                    // neither saved nor reported. Other intervals save every ad without
                    // downloading.
                    if (refreshInterval == 1) {
                        manager.downloadAdMedia(ad);
                        if (!ad.consumed.get()) {
                            continue;
                        }
                    }
                    database.saveAd(ad);
                    results.add(ad);
                }
            } finally {
                TrafficStats.clearThreadStatsTag();
            }

            return results;
        }

        @Override
        protected final void onPostExecute(Object o) {
            // Runs on the main thread and notifies the listener once per saved ad.
            for (StatusAd ad : (List<StatusAd>) o) {
                listener.onAdReady(ad);
            }
        }
    }

    /**
     * A simple task that finds the first unseen ad whose assets are available,
     * downloading them when allowed, and marks it as consumed.
     */
    public static final class FindReadyAdTask extends AsyncTask {
        private final AdNetworkState networkState;
        private final StatusAdManager manager;
        private final AdStore database;
        private final StatusAdGate policyState;

        public FindReadyAdTask(AdNetworkState networkState, StatusAdManager manager,
                AdStore database, StatusAdGate policyState) {
            this.networkState = networkState;
            this.manager = manager;
            this.database = database;
            this.policyState = policyState;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            int refreshInterval = policyState.getRefreshInterval();
            // Intervals 2 and 3 allow downloading here. Any other interval returns only ads whose
            // assets are already on disk.
            boolean downloadAssets = refreshInterval == 2
                    || refreshInterval == 3;

            // Returns the first ready ad in the store's order. Later ads are not checked.
            for (StatusAd ad : database.getUnseenAds()) {
                boolean allAssetsPrefetched = manager.getAdFile(ad).exists()
                        && manager.getProfilePicFile(ad).exists();
                if (allAssetsPrefetched) {
                    File linkImageFile = manager.getLinkImageFile(ad);
                    allAssetsPrefetched = linkImageFile == null || linkImageFile.exists();
                }
                if (allAssetsPrefetched) {
                    ad.markConsumed();
                    return ad;
                } else if (downloadAssets) {
                    manager.downloadAdMedia(ad);
                    // Once consumed, return this ad to be surfaced to user
                    if (ad.consumed.get()) {
                        return ad;
                    }
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            StatusAd ad = (StatusAd) o;
            if (ad != null) {
                networkState.onAdReady(ad);
            }
        }
    }

    private File getAdDirectory() {
        // mkdir's result is ignored, so a failure shows up later as failed downloads or missing
        // files.
        File adDir = new File(appContext.context.getFilesDir(), "Stads");
        if (!adDir.exists()) {
            adDir.mkdir();
        }
        return adDir;
    }

}
