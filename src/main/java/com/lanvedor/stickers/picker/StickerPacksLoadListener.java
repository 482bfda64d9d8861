/*
 * Receives pack-loading results; LoadStickerPacksTask calls onPacksLoaded with the list and then
 * onLoadFinished.
 */
package com.lanvedor.stickers.picker;

import com.lanvedor.stickers.StickerPack;

import java.util.List;

/** Main-thread results of a {@link LoadStickerPacksTask}. */
interface StickerPacksLoadListener {
    void onPacksLoaded(List<StickerPack> packs);

    void onPackUpdated(StickerPack pack);

    void onLoadFinished();
}
