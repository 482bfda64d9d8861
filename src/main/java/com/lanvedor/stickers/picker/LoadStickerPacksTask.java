/*
 * Holds a repository and a callback. loadInBackground stores the repository's installed packs in
 * packs, and onPostExecute hands that list to the callback and then reports the load finished, in
 * that order.
 */
package com.lanvedor.stickers.picker;

import android.os.AsyncTask;

import com.lanvedor.stickers.StickerPack;
import com.lanvedor.stickers.StickerRepository;

import java.util.List;

/** Reads the installed packs in the background and hands them to callback on the main thread. */
abstract class LoadStickerPacksTask extends AsyncTask<Object, Object, Object> {
    private final StickerRepository repository;
    /**
     * Must be set before onPostExecute runs, or the delivery throws a NullPointerException.
     */
    StickerPacksLoadListener callback;
    private List<StickerPack> packs;

    LoadStickerPacksTask(StickerRepository repository) {
        this.repository = repository;
    }

    protected Void loadInBackground(Void... nothing) {
        packs = repository.getInstalledPacks();
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.onPacksLoaded(packs);
        callback.onLoadFinished();
    }
}
