/*
 * Runnable that logs available and total bytes for internal and external storage, read from
 * MediaStorage's static getters.
 */
package com.NorviLin;

import com.NorviLin.core.MediaStorage;
import com.lanvedor.util.Log;

import java.util.Locale;

public final class StorageStatusLogger implements Runnable {
    private final MediaStorage storageStatus;

    public StorageStatusLogger(MediaStorage storageStatus) {
        this.storageStatus = storageStatus;
    }

    @Override
    public final void run() {
        // English locale with %,d groups digits with commas whatever the device locale, so 1234567
        // logs as 1,234,567.
        Log.i(String.format(Locale.ENGLISH, "media-state-manager/refresh-media-state/internal-storage available:%,d total:%,d", MediaStorage.getInternalAvailable(), MediaStorage.getInternalTotal()));
        Log.i(String.format(Locale.ENGLISH, "media-state-manager/refresh-media-state/writable-media/external-storage available: %,d total: %,d", MediaStorage.getExternalAvailable(), MediaStorage.getExternalTotal()));
    }
}
