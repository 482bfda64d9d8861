/*
 * Builds a lookup from single-code-point emoji to a bitmask of picker category pages, filled once
 * in the constructor.
 */
package com.lanvedor.stickers;

import com.NorviLin.emoji.EmojiSequence;

import java.util.HashMap;

/** Emoji to the bit flags of the sticker picker's emoji category pages: 1 love, 2 lol, 4 wow, 8 sad. */
public final class EmojiCategoryMap {
    public final HashMap<EmojiSequence, Integer> categories = new HashMap<>();

    public EmojiCategoryMap() {
        add(1, 10084, 128525, 128536, 129392, 128149, 128150, 128152);
        add(2, 128514, 129315, 128518, 128569, 128516);
        add(4, 128558, 128562, 128559, 128561, 129327);
        add(8, 128546, 128557, 128542, 128532, 128543, 9785);
    }

    private void add(int flag, int... codePoints) {
        for (int codePoint : codePoints) {
            EmojiSequence emoji = new EmojiSequence(new int[]{codePoint});
            Integer flags = categories.get(emoji);
            // Flags are ORed together, so a code point listed under two categories keeps both; for
            // example, 1 and then 4 gives 5.
            categories.put(emoji, flags == null ? flag : flags | flag);
        }
    }
}
