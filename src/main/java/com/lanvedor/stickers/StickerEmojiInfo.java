/*
 * Holds the emoji sequences attached to a sticker; the constructor stores the array as it is
 * passed, without copying it.
 */
package com.lanvedor.stickers;

import com.NorviLin.emoji.EmojiSequence;

/** The emojis a sticker stands for; they sort it into the picker's emoji category pages and the search. */
public final class StickerEmojiInfo {
    public final EmojiSequence[] emojis;

    public StickerEmojiInfo(EmojiSequence[] emojis) {
        this.emojis = emojis;
    }
}
