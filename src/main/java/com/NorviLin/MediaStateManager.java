/*
 * Reacts to storage becoming available for media. refreshMediaState updates file storage each time
 * media is not read-only. The first writable pass also triggers a settings refresh and starts disk
 * monitoring. Every non-blocked pass then notifies an open storage-related settings screen,
 * refreshes database state if needed and posts a storage-size log task. The mediaWritable flag is
 * shared state that makes the first-time work run once per instance.
 */
package com.NorviLin;

import com.NorviLin.core.MediaStorage;
import com.NorviLin.data.DatabaseState;
import com.NorviLin.debug.DebugFlags;
import com.NorviLin.gdrive.SettingsGoogleDrive;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.DiskInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.crash.CrashHandler;

public final class MediaStateManager {
    private static volatile MediaStateManager instance;
    private final DiskInfo diskInfo;
    private final FileStore storage;
    private final DatabaseState dbState;
    private final MediaStorage networkState;
    private final CrashHandler crashHandler;

    private final ConnectionManager settings;
    private final AppInfo mainThread;

    /**
     * Set to true on the first writable refresh and never set back to false here, so the one-time
     * block runs at most once per instance.
     */
    private boolean mediaWritable;

    private MediaStateManager(ConnectionManager settings, AppInfo mainThread, FileStore storage, DiskInfo diskInfo, CrashHandler crashHandler, MediaStorage networkState, DatabaseState dbState) {
        this.settings = settings;
        this.mainThread = mainThread;
        this.storage = storage;
        this.diskInfo = diskInfo;
        this.crashHandler = crashHandler;
        this.networkState = networkState;
        this.dbState = dbState;
    }

    public static MediaStateManager getInstance() {
        if (instance == null) {
            synchronized (MediaStorage.class) {
                if (instance == null) {
                    instance = new MediaStateManager(ConnectionManager.getInstance(), AppInfo.getInstance(), FileStore.getInstance(), DiskInfo.getInstance(), CrashHandler.getInstance(), MediaStorage.getInstance(), DatabaseState.getInstance());
                }
            }
        }
        return instance;
    }

    public final void refreshMediaState() {
        // When storage is blocked, nothing is done at all, not even the screen notifications or
        // the logging.
        if (this.networkState.blocked) {
            return;
        }
        if (!this.networkState.readOnly) {
            this.storage.update();
            if (!this.mediaWritable) {
                this.mediaWritable = true;
                Log.i("media-state-manager/refresh-media-state/writable-media");
                // The settings refresh happens only when the crash handler is enabled and debug
                // flags are off.
                if (this.crashHandler.enabled && !DebugFlags.isEnabled()) {
                    this.settings.refresh(true, false, false, false, true, null, null);
                }
                DiskInfo diskInfo = this.diskInfo;
                // The disk monitor is created lazily under double-checked locking on the DiskInfo
                // object, then started once, on this first writable pass.
                if (diskInfo.monitor == null) {
                    synchronized (diskInfo) {
                        if (diskInfo.monitor == null) {
                            diskInfo.monitor = new DiskInfo.Monitor(diskInfo.component.context, diskInfo.store);
                        }
                    }
                }
                diskInfo.monitor.start();
            }

        }
        // Notifies the current dialog host only if it is one of these two settings screens. The
        // host is read again before the second check, so a change in between is seen.
        DialogHost dialogHost = MessageWorker.getInstance().dialogHost;
        if (dialogHost instanceof SettingsChat) {
            SettingsChat.onMediaStateChanged((SettingsChat) dialogHost);
        }
        dialogHost = MessageWorker.getInstance().dialogHost;
        if (dialogHost instanceof SettingsGoogleDrive) {
            SettingsGoogleDrive.onMediaStateChanged((SettingsGoogleDrive) dialogHost);
        }
        // Passes the database state's current settings value to decide whether a refresh without
        // the true flag is needed.
        if (this.dbState.needsRefresh(this.dbState.settings.value))
            this.dbState.refresh(false);

        // Size logging is posted as a separate task, not run here.
        this.mainThread.post(new StorageStatusLogger(this.networkState));
    }
}
