/*
 * Tracks whether any of the app's activities is started by counting starts and stops. It runs
 * app-wide work only when the count moves from zero to one or from one to zero. On the first start
 * it marks the perf tracker as foreground, starts the message service, may connect the messaging
 * client and opens a time-spent session from stored preferences. On the last stop it pauses the
 * trackers, logs a process memory event and saves the last active time. Each activity's window
 * callback is wrapped with the time-spent tracker, and one shared instance is built lazily from
 * other singletons.
 */
package com.NorviLin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;
import android.os.Debug;
import android.os.SystemClock;
import android.view.Window;

import com.NorviLin.cache.CacheProvider;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.debug.DebugFlags;
import com.NorviLin.memory.a.LeakFixer;
import com.NorviLin.messaging.MessageService;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.service.ServiceHelper;
import com.NorviLin.timespent.TimeSpentTracker;
import com.NorviLin.timespent.WindowCallbackWrapper;
import com.lanvedor.fieldstats.FieldStatsManager;
import com.lanvedor.fieldstats.events.MemoryStatsEvent;
import com.lanvedor.perf.PerfTracker;
import com.lanvedor.util.Log;
import com.lanvedor.util.NetworkState;

public class AppLifecycleObserver implements Application.ActivityLifecycleCallbacks
{
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly built object.
     */
    private static volatile AppLifecycleObserver instance;

    private final AppConfig activityHelper;
    private final CacheProvider cache;
    private final FieldStatsManager fieldStatsManager;
    private final MessageWorker messageWorker;
    private final MessagingClient messagingClient;
    private final NetworkState networkState;
    private final PerfTracker perfTracker;
    private final ServiceHelper serviceHelper;
    private final TimeSpentTracker timeSpentTracker;
    /**
     * Number of activities between onActivityStarted and onActivityStopped; zero means the app is
     * in the background.
     */
    private int activityCount = 0;

    private AppLifecycleObserver(CacheProvider cacheProvider, MessageWorker worker, NetworkState state, MessagingClient client, PerfTracker tracker, AppConfig helper, TimeSpentTracker timeTracker, FieldStatsManager statsManager, ServiceHelper service)
    {
        cache = cacheProvider;
        messageWorker = worker;
        networkState = state;
        messagingClient = client;
        perfTracker = tracker;
        activityHelper = helper;
        timeSpentTracker = timeTracker;
        fieldStatsManager = statsManager;
        serviceHelper = service;
    }

    /**
     * The first null check skips the lock once the instance exists, and the second check inside
     * the lock stops two racing threads from each building an instance.
     */
    public static AppLifecycleObserver getInstance()
    {
        if (instance == null) {
            synchronized (AppLifecycleObserver.class)
            {
                if (instance == null) {
                    instance = new AppLifecycleObserver(CacheProvider.getInstance(), MessageWorker.getInstance(), NetworkState.getInstance(), MessagingClient.getInstance(), PerfTracker.shared, AppConfig.getInstance(), TimeSpentTracker.getInstance(), FieldStatsManager.getInstance(), ServiceHelper.getInstance());
                }
            }
        }

        return instance;
    }

    /**
     * Logs the activity's fully qualified class name followed by the suffix, for example the class
     * name followed by ".onStart".
     */
    private static void logLifecycleEvent(Activity activity, String suffix)
    {
        Log.i(activity.getClass().getName() + suffix);
    }

    /**
     * Also true before any activity has started, because the count begins at zero.
     */
    public final boolean isInBackground()
    {
        return activityCount == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
        logLifecycleEvent(activity, ".onCreate");
        Window window = activity.getWindow();
        Window.Callback callback = window.getCallback();
        // Wraps whatever callback the window already had, so window events for this activity go
        // through the time-spent tracker's wrapper.
        window.setCallback(new WindowCallbackWrapper(callback, timeSpentTracker));
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        logLifecycleEvent(activity, ".onDestroy");
        // Creates the shared LeakFixer on first use before the check is scheduled.
        if (LeakFixer.instance == null) {
            LeakFixer.instance = new LeakFixer();
        }
        // Schedules a leak check for the destroyed activity on the message worker, 60000 ms (one
        // minute) later.
        messageWorker.postDelayed(new LeakFixer.ActivityLeakLogger(activity), 60000L);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // Destroyed or paused, the Main activity does not pause the perf tracker; every other
        // activity does.
        if (!(activity instanceof Main)) {
            perfTracker.pause();
        }
        logLifecycleEvent(activity, ".onPause");
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        logLifecycleEvent(activity, ".onResume");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
        logLifecycleEvent(activity, ".onSaveInstanceState");
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        logLifecycleEvent(activity, ".onStart");
        // With debug flags on, the cache is cleared on every start and also on every stop.
        if (DebugFlags.isEnabled()) {
            cache.clear(null);
        }
        // The post-increment compares the old value, so only the move from 0 to 1 runs this block.
        // For example, with a count of 0 the block runs and the count becomes 1, and a second
        // activity starting at 1 skips it.
        if (activityCount++ == 0)
        {
            Log.i("app-init/application foregrounded");
            PerfTracker tracker = perfTracker;
            // Starts true and is cleared only when the current time is not earlier than the stored
            // last activity time.
            boolean clockWentBack = true;
            tracker.foreground = true;
            MessageService.start(activity, serviceHelper);
            // Connects only when the network is connected and not metered.
            if (networkState.isConnected() && !networkState.isMetered()) {
                messagingClient.connect(false, false, false, null, null, false, 1);
            }
            TimeSpentTracker timeTracker = timeSpentTracker;
            long now = timeTracker.now();
            // Reads the saved last activity time into the tracker, using 0 when none is stored. If
            // the current time is earlier, the clock has moved back; for example, stored 5000 and
            // now 4000 leaves clockWentBack true.
            if (now >= (timeTracker.lastActivityTime = timeTracker.preferences.sharedPreferences.getLong("timespent_last_activity_time", 0L))) {
                clockWentBack = false;
            }
            // A backward clock forces a flush even when the tracker would not otherwise flush.
            if (timeTracker.shouldFlush(now) || clockWentBack) {
                timeTracker.flush(clockWentBack);
            }
            timeTracker.startSession(now);
            // Becomes 1 only when now equals the stored last activity time exactly, and 0
            // otherwise.
            timeTracker.resumedAtLastActivity = now == timeTracker.lastActivityTime ? 1L : 0L;
            timeTracker.sessionStart = now;
            timeTracker.lastActivityTime = now;
            AbTestConfig preferences = timeTracker.preferences;
            // Adds one to the stored count of foreground entries, starting from 0 when the key is
            // absent.
            preferences.edit().putLong("timespent_foreground_count", preferences.sharedPreferences.getLong("timespent_foreground_count", 0L) + 1L).apply();
        }
        Window window = activity.getWindow();
        Window.Callback callback = window.getCallback();
        // Re-wraps only a callback that is not already a wrapper, so a callback replaced after
        // onCreate gets covered again without being wrapped twice.
        if (!(callback instanceof WindowCallbackWrapper))
        {
            window.setCallback(new WindowCallbackWrapper(callback, timeSpentTracker));
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        logLifecycleEvent(activity, ".onStop");
        if (DebugFlags.isEnabled()) {
            cache.clear(null);
        }
        int count = this.activityCount;
        boolean clockWentBack = true;
        // Decrements first and then tests for zero, so only the move from 1 to 0 runs the
        // background work. If stops ever outnumber starts, the count goes below zero and this
        // block is skipped.
        if ((this.activityCount = count - 1) == 0)
        {
            Log.i("app-init/application backgrounded");
            PerfTracker tracker = perfTracker;
            tracker.pause();
            tracker.foreground = false;
            FieldStatsManager statsManager = fieldStatsManager;
            ActivityManager activityManager = activityHelper.getActivityManager();
            // Memory stats are skipped when no ActivityManager is available.
            if (activityManager != null)
            {
                // Asks only about this process's pid, so the first entry of the result is the one
                // used.
                Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });
                if (memoryInfos != null && memoryInfos.length != 0)
                {
                    Debug.MemoryInfo memoryInfo = memoryInfos[0];
                    MemoryStatsEvent event = new MemoryStatsEvent();
                    // The memory figures are in kilobytes, as Debug.MemoryInfo reports them,
                    // converted to double for the event.
                    event.totalPss = (double) memoryInfo.getTotalPss();
                    event.totalPrivateDirty = (double) memoryInfo.getTotalPrivateDirty();
                    event.totalSharedDirty = (double) memoryInfo.getTotalSharedDirty();
                    // Seconds of uptime since AppStartTime.startTime; for example, a difference of
                    // 90500 ms gives 90.5.
                    event.durationSeconds = (SystemClock.uptimeMillis() - AppStartTime.startTime) / 1000.0;
                    statsManager.eventLogger.log(event, null);
                }
            }
            TimeSpentTracker timeTracker = timeSpentTracker;
            long now = timeTracker.now();
            // Compares against the in-memory last activity time that was set at the last
            // foreground, with no preference read.
            if (now >= timeTracker.lastActivityTime) {
                clockWentBack = false;
            }
            // Taking the larger value means the saved time never moves earlier; for example, last
            // 5000 and now 4000 saves 5000.
            long lastActive = Math.max(timeTracker.lastActivityTime, now);
            // The tracker is paused before the last active time is saved and any flush is done.
            timeTracker.pause();
            timeTracker.saveLastActive(lastActive);
            if (timeTracker.shouldFlush(now) || clockWentBack) {
                timeTracker.flush(clockWentBack);
            }
        }
    }
}
