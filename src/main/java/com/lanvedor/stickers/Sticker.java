/*
 * A mutable data holder for one sticker; whoever creates it sets the fields directly.
 */
package com.lanvedor.stickers;

/** A sticker of a message or a pack; premade when it comes from one of the app's own packs. */
public class Sticker {
    public String id;
    public StickerEmojiInfo emojiInfo;
    public boolean premade;
    /** The sticker's image file on this phone, if it is there. */
    public String filePath;
}
