/*
 * Sorts packs by name, ignoring case, and can put isNew packs first.
 */
package com.lanvedor.stickers;

import java.util.Comparator;

/** Orders packs by name; with newFirst, packs not yet seen come before the others. */
public final class StickerPackComparator implements Comparator<StickerPack> {
    private final boolean newFirst;

    public StickerPackComparator(boolean newFirst) {
        this.newFirst = newFirst;
    }

    @Override
    public int compare(StickerPack a, StickerPack b) {
        if (newFirst && a.isNew != b.isNew) {
            // A negative result puts a before b: with newFirst, a new a and an old b give -1.
            return a.isNew ? -1 : 1;
        }
        return a.name.compareToIgnoreCase(b.name);
    }
}
