/*
 * Start-up records the start time, creates the shared AppComponent and the media pipeline objects,
 * and registers the lifecycle, connectivity and property listeners. It then queues the deferred
 * message-store loads and starts the alarm and crash-dump services.
 */
package com.NorviLin;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.NorviLin.core.AppComponent;
import com.NorviLin.core.MediaStorage;
import com.NorviLin.gif_search.GifSearchClient;
import com.NorviLin.messaging.ChatConnectivity;
import com.NorviLin.payments.PaymentsLifecycleManager;
import com.lanvedor.breakpad.NativeCrashDumpUploadService;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.media.cache.UploadQueue;
import com.lanvedor.media.gif.GifLoader;
import com.lanvedor.media.pipeline.MediaPipelineHub;
import com.lanvedor.media.transcode.TranscodeSelector;
import com.lanvedor.plus.Utils;
import com.lanvedor.util.Log;

/**
 * The application: hands itself to the app's singletons (AppComponent), follows the activities
 * for the foreground and background transitions (AppLifecycleObserver, which also connects) and
 * runs the mod's start-up (Utils.setAppOnCreate). Each login refreshes the media routes.
 */
public class App extends Application {
    /** The status counter that the mod's Utils.updateStatCounter keeps. */
    public static int statCounter;

    @Override
    public void onCreate() {
        // Taken before super.onCreate so the measured start covers as much of start-up as
        // possible.
        AppStartTime.startTime = SystemClock.uptimeMillis();
        super.onCreate();
        // Must be set first: AppConfig.getInstance is built from AppComponent.instance, so
        // anything that reads server properties needs it in place.
        AppComponent.instance = new AppComponent(this);
        // the media pipeline that outgoing media is transcoded through (MediaHost.send)
        TranscodeExecutors.instance = new TranscodeExecutors(TranscodeSelector.getInstance());
        GifLoader.instance = new GifLoader(GifSearchClient.getInstance());
        // Depends on GifLoader.instance and TranscodeExecutors.instance, which are both set just
        // above.
        MediaPipelineHub.instance = new MediaPipelineHub(AppComponent.instance, new DataDirectory(this), FieldStatsLogger.getInstance(), GifLoader.instance,
                TranscodeExecutors.instance, new UploadQueue());
        Log.i("app-init/create");
        registerActivityLifecycleCallbacks(AppLifecycleObserver.getInstance());
        // Counts the started screens from the start, so a video status knows the app is in front.
        AppState.getInstance(this);
        MediaStorage.getInstance().initialize();
        MediaStateManager.getInstance().refreshMediaState();
        PaymentsLifecycleManager.getInstance().initializeIfEnabled();
        // The p2p_pay property arriving at login starts payments in this process too.
        AppConfig.getInstance().propsListener.register(props -> {
            if (AppConfig.p2pPay) {
                PaymentsLifecycleManager.getInstance().initializeIfEnabled();
            }
        });
        // Once the message store is open, its future-proof messages and type-5 transactions are taken in again.
        new Handler(Looper.getMainLooper()).post(() -> {
            MessageDependencies deps = MessageDependencies.getInstance();
            deps.messageDatabase.db.getDatabase();
            new FutureMessageStoreLoader(deps).run();
            new FutureTransactionsLoader(deps).run();
        });
        ChatConnectivity.instance.register(PendingMessageQueue.getInstance());
        NotificationStore.getInstance().start();
        // Every connectivity change, whatever its value, runs a route state check.
        ChatConnectivity.instance.register(connected -> new RouteStateCheckTask(MessageDependencies.getInstance()).run());
        Utils.setAppOnCreate(this);
        try {
            startService(new Intent(this, AlarmService.class));
        } catch (IllegalStateException e) {
            Log.i("app-init/alarm service not started in background: " + e);
        }
        NativeCrashDumpUploadService.start(this);
    }
}
