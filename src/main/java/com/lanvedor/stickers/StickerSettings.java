/*
 * Computes the sticker grid layout; the column count divides width by cell size, e.g. 1080 / 240
 * gives 4.
 */
package com.lanvedor.stickers;

/** Layout settings of the sticker grids. */
public final class StickerSettings {

    /** Columns of a grid width px wide whose cells are about itemSize px: at least one. */
    public int getColumnCount(int width, int itemSize) {
        return Math.max(1, width / Math.max(1, itemSize));
    }
}
