/*
 * onStartCommand takes one of two paths. Without a phone number it cancels the alarm. Otherwise it
 * re-arms the alarm a day ahead and queues two tasks on the worker: the prekey rotation, then the
 * thumbnail cleanup under a partial wake lock. The worker is a HandlerThread created in onCreate,
 * so posted tasks run one after another, in post order, off the main thread. startId is kept so
 * that the last task can stop the service for the latest start.
 */
package com.NorviLin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.lanvedor.util.Log;

/**
 * Started by its daily alarm: rotates the signed prekey when due and prunes the thumbnail cache,
 * on its own worker thread, then stops. Without an account it clears the alarm instead.
 */
public final class AlarmService extends Service {
    final Clock clock = Clock.getInstance();
    final AbTestConfig preferences = AbTestConfig.getInstance();
    final AxolotlStore keyManager = AxolotlStore.getInstance();
    final JobQueue jobManager = JobQueue.getInstance();
    final AppConfig2 account = AppConfig2.getInstance();
    final ContactStore chatStore = ContactStore.getInstance();
    final SessionRefresher sessionRefresher = new SessionRefresher(keyManager);
    final FileStore fileStorage = FileStore.getInstance();
    private HandlerThread thread;
    private Handler worker;
    /**
     * The latest start id. finishCleanup passes it to stopSelf, which stops the service only if no
     * newer start has arrived.
     */
    private int startId;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("AlarmService");
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        if (account.getPhoneNumber() == null) {
            Log.i("alarmservice/no account; clearing alarm");
            worker.post(new AlarmClearRunnable(this));
            // The clear task is still queued on the worker when this runs. stopSelf doesn't wait
            // for it, and onDestroy's quitSafely lets tasks already in the queue run first.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // FLAG_UPDATE_CURRENT reuses the same pending intent, so each start replaces the earlier
        // alarm instead of adding another.
        updateAlarm(PendingIntent.getService(this, 0, new Intent(this, AlarmService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        worker.post(new SignedPreKeyRotationAlarm(this));
        PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmService:cleanup");
        // The timeout releases the lock after 600000 ms (ten minutes), even if the cleanup never
        // finishes.
        wakeLock.acquire(600000L);
        worker.post(new ThumbnailCacheCleaner(this, wakeLock));
        return START_NOT_STICKY;
    }

    /** Sets the daily alarm to fire operation, or with null cancels it. */
    void updateAlarm(PendingIntent operation) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (operation == null) {
            // FLAG_NO_CREATE returns null when no such pending intent exists, in which case there
            // is nothing to cancel.
            PendingIntent current = PendingIntent.getService(this, 0, new Intent(this, AlarmService.class), PendingIntent.FLAG_NO_CREATE);
            if (current != null) {
                alarmManager.cancel(current);
                current.cancel();
            }
            return;
        }
        // The first firing is one day from now, and it repeats daily. Being inexact, it may be
        // batched by the system, and the wakeup type fires even while the device sleeps.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, operation);
    }

    /** The cleanup is the last task of a start: the service stops once it is done. */
    static void finishCleanup(AlarmService service) {
        Log.i("alarmservice/cleanup/done");
        service.stopSelf(service.startId);
    }

    @Override
    public void onDestroy() {
        thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Drops a stale session, so the next message to that user starts one from a fresh key bundle. */
    static final class SessionRefresher {
        private final AxolotlStore store;

        SessionRefresher(AxolotlStore store) {
            this.store = store;
        }

        Jid getJid(String rawJid) {
            return JidResolver.getInstance().getJid(rawJid);
        }

        void refresh(Jid jid) {
            if (jid != null) {
                Log.i("alarmservice/session/refresh " + jid);
                // Sessions are keyed by the jid's user part; a null jid does nothing.
                store.deleteAllSessions(jid.user);
            }
        }
    }
}
