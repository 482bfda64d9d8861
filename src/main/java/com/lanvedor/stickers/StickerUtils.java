/*
 * Turns a received sticker message into a Sticker for display, copying only the premade flag and
 * the downloaded file's path.
 */
package com.lanvedor.stickers;

import com.NorviLin.protocol.media.StickerMessage;

/** Stickers as the loaders take them. */
public final class StickerUtils {
    private StickerUtils() {
    }

    /** The message's sticker, pointing at the file the message downloaded. */
    public static Sticker toSticker(StickerMessage message) {
        Sticker sticker = new Sticker();
        // Each part is copied only when present, so a message without sticker data or a downloaded
        // file yields a Sticker lacking that value. The id is never set here.
        if (message.sticker != null) {
            sticker.premade = message.sticker.premade;
        }
        if (message.mediaData != null && message.mediaData.file != null) {
            sticker.filePath = message.mediaData.file.getAbsolutePath();
        }
        return sticker;
    }
}
