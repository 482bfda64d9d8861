/*
 * Keeps one process-wide holder of the app component, the media storage and a disk Monitor, and
 * defines that Monitor. The holder is created lazily with double-checked locking. monitor is a
 * public volatile field, so whichever code sets it publishes it to other threads. Once started,
 * the Monitor hears media mount, unmount, removal and eject broadcasts; on each one it
 * re-initialises storage before it asks MediaStateManager to refresh.
 */
package com.lanvedor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.NorviLin.MediaStateManager;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.MediaStorage;

/** Holds the disk monitor, made and started once media storage is first writable. */
public final class DiskInfo {
    /**
     * volatile makes the double-checked locking in getInstance work, so no thread sees a partly
     * built instance.
     */
    private static volatile DiskInfo instance;
    public final AppComponent component;
    public final MediaStorage store;
    public volatile Monitor monitor;

    private DiskInfo(AppComponent component, MediaStorage store) {
        this.component = component;
        this.store = store;
    }

    public static DiskInfo getInstance() {
        if (instance == null) {
            synchronized (DiskInfo.class) {
                if (instance == null) {
                    instance = new DiskInfo(AppComponent.instance, MediaStorage.getInstance());
                }
            }
        }
        return instance;
    }

    /** Re-reads the media storage state and refreshes the media state whenever storage is mounted, unmounted or removed. */
    public static final class Monitor extends BroadcastReceiver {
        private final Context context;
        private final MediaStorage store;
        /**
         * Read and written only inside the synchronized start, so the receiver is registered at
         * most once however often start is called.
         */
        private boolean started;

        public Monitor(Context context, MediaStorage store) {
            this.context = context;
            this.store = store;
        }

        public synchronized void start() {
            if (started) {
                return;
            }
            started = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            // Media broadcasts carry a file: URI, and a filter with no data scheme would match
            // none of them.
            filter.addDataScheme("file");
            context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("disk-info/monitor " + intent.getAction());
            store.initialize();
            MediaStateManager.getInstance().refreshMediaState();
        }
    }
}
