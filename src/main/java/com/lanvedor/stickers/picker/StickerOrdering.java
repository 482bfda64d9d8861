/*
 * Orders stickers by their id text. Since ids read pack/file, pack folder names decide first and
 * file names break ties.
 */
package com.lanvedor.stickers.picker;

import com.lanvedor.stickers.Sticker;

import java.util.Comparator;

/** Stable order of stickers gathered from several packs: by pack, then by file. */
final class StickerOrdering {
    /**
     * A null id compares as the text null instead of throwing.
     */
    static final Comparator<Sticker> COMPARATOR = (a, b) -> String.valueOf(a.id).compareTo(String.valueOf(b.id));

    private StickerOrdering() {
    }
}
