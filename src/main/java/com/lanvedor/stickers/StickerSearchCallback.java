/*
 * Callback that receives the one sticker the user chose.
 */
package com.lanvedor.stickers;

/** Told which sticker the user picked. */
public interface StickerSearchCallback {
    void onStickerSelected(Sticker sticker);
}
