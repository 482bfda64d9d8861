/*
 * Broadcasts sticker-pack changes to registered StickerPackObserver instances through the platform
 * Observable list; markStoreOpened only logs how many observers are registered.
 */
package com.lanvedor.stickers;

import android.database.Observable;

import com.lanvedor.util.Log;

/** The sticker store's side of the picker: observers hear of installed, queued and removed packs. */
public class StickerPackObservable extends Observable<StickerPackObserver> {

    public void markStoreOpened() {
        Log.i("stickerstore/opened observers=" + mObservers.size());
    }
}
