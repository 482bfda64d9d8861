/*
 * Receives sticker changes: installs and queued downloads carry the whole pack, while deletions,
 * cancellations, moves and metadata changes carry only the pack id.
 */
package com.lanvedor.stickers;

/** Told of changes to the sticker packs and sticker lists. */
public interface StickerPackObserver {
    void onPackInstalled(StickerPack pack);

    void onPackQueued(StickerPack pack);

    void onStarredStickersChanged();

    void onPackDeleted(String packId);

    void onPackCancelled(String packId);

    void onPackPositionChanged(String packId, int position);

    void onPageContentChanged(String pageId);

    void onPackMetadataChanged(String packId, String value);

    void onPacksChanged();
}
