package com.lanvedor.stickers;

/** Told which sticker the user picked in the sticker picker. */
public interface StickerSelectionListener extends StickerSearchCallback {
}
