/*
 * Checks shared storage before media is used and tells the user through a DialogToastActivity what
 * is wrong. The singleton holds the string, storage and permission helpers. checkExternalStorage
 * first reports an unmounted volume. It then either asks for the storage permission or falls
 * through to the missing-media message. In each message pair, hasRemovableStorage picks the
 * removable-card wording or the shared-storage wording.
 */
package com.NorviLin;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import com.NorviLin.core.MediaStorage;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.core.PermissionManager;

public class ExternalStorageChecker {
    /**
     * The singleton lives for the whole process and holds only other singletons, so the lint
     * warning about a static field is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile ExternalStorageChecker instance;
    private final StringResources storageCheck;
    private final MediaStorage deviceInfo;

    public final PermissionManager networkInfo;
    public final MessageWorker conversations;

    private ExternalStorageChecker(MessageWorker conversations, StringResources storageCheck, MediaStorage deviceInfo, PermissionManager networkInfo) {
        this.conversations = conversations;
        this.storageCheck = storageCheck;
        this.deviceInfo = deviceInfo;
        this.networkInfo = networkInfo;
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the inner null check stops two racing callers from each building one.
     */
    public static ExternalStorageChecker getInstance() {
        if (instance == null) {
            synchronized (ExternalStorageChecker.class) {
                if (instance == null) {
                    instance = new ExternalStorageChecker(MessageWorker.getInstance(), StringResources.getInstance(), MediaStorage.getInstance(), PermissionManager.getInstance());
                }
            }
        }
        return instance;
    }

    public final void checkExternalStorage(DialogToastActivity activity) {
        String externalStorage = Environment.getExternalStorageState();
        // These strings are the platform's mounted and mounted-read-only states, so a read-only
        // card passes. Any other state shows the card message, but the method does not return and
        // the checks below still run.
        if (!"mounted".equals(externalStorage) && !"mounted_ro".equals(externalStorage)) {
            activity.showMessage(MediaStorage.hasRemovableStorage() ? R.string.need_sd_card : R.string.need_sd_card_shared_storage);
        }
        // Only applies from API 23, where storage permission is granted at run time. A result of
        // -1 starts the request flow and skips the final message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.networkInfo.checkPermission("android.permission.READ_EXTERNAL_STORAGE") == -1) {
            RequestPermissionActivity.requestPermission(activity, R.string.permission_storage_need_write_access_request, R.string.permission_storage_need_write_access);
            return;
        }
        activity.showMessage(ExternalStorageChecker.getStorageMessageRes());
    }

    /**
     * The configured maximum duration serves both as the plural selector and as the format
     * argument, so a value of 30 picks the "other" plural and prints 30.
     */
    public final void showStorageLimitWarning() {
        this.conversations.showMessage(this.storageCheck.getQuantityString(R.plurals.video_status_truncation_info, AppConfig.statusVideoMaxDuration, new Object[]{Integer.valueOf(AppConfig.statusVideoMaxDuration)}), 1);
    }

    public static int getStorageMessageRes() {
        return MediaStorage.hasRemovableStorage() ? R.string.gallery_media_not_exist : R.string.gallery_media_not_exist_shared_storage;
    }
}
