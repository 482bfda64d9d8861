/*
 * A process-wide singleton holding a SyncState and a DataSetObservable for terms-of-service
 * changes. onTosRemoved logs the event and calls notifyChanged, so every registered observer
 * rereads the update.
 */
package com.NorviLin;

import android.database.DataSetObservable;

import com.lanvedor.util.Log;

/**
 * The terms-of-service update that the server properties announce. Banner views register a
 * DataSetObserver with notifier and read AppConfig.tosUpdate when told.
 */
public final class TosManager {
    private static volatile TosManager instance;

    public final SyncState syncState = new SyncState();
    public final DataSetObservable notifier = new DataSetObservable();

    public static TosManager getInstance() {
        if (instance == null) {
            synchronized (TosManager.class) {
                if (instance == null) {
                    instance = new TosManager();
                }
            }
        }
        return instance;
    }

    /** The server withdrew the update ("tos2" = "0"). */
    public void onTosRemoved() {
        Log.i("tosupdate/removed");
        // DataSetObservable calls each registered observer's onChanged one after another on the
        // calling thread.
        notifier.notifyChanged();
    }
}
