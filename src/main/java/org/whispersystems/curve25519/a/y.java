/*
 * Static helpers that hand message-text formatting to MessageTextFormatter, choose a cap on
 * formatting spans, and turn big-endian bytes into an int.
 */
package org.whispersystems.curve25519.a;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;

import com.NorviLin.core.AppConfig;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.lanvedor.util.MessageTextFormatter;

/**
 * App helpers filed under this package name: markup formatting of message text, the cap on
 * formatting spans, and the registration id a message carries.
 */
public final class y {
    private y() {
    }

    /** The text with its *bold*, _italic_, ~strike~ and ```mono``` markup applied and the markers removed. */
    public static CharSequence a(Context context, AppConfig config, CharSequence text) {
        return MessageTextFormatter.format(context, config, text, false, 0);
    }

    /** The most formatting spans one text gets: fewer on a low-RAM device. */
    public static int a(Context context, AppConfig config) {
        // The cap depends only on ActivityManager.isLowRamDevice: 100 on low-RAM devices,
        // otherwise 500.
        return config.getActivityManager().isLowRamDevice() ? 100 : 500;
    }

    /** Emoji and visible-marker formatting of edited text, at the paint's text size. */
    public static void a(Context context, EmojiDrawableCache emojiCache, AppConfig config, Editable editable, Paint paint) {
        MessageTextFormatter.applyEmojiAndStrip(context, emojiCache, config, editable, paint, paint.getTextSize());
    }

    /** The registration id from its big-endian bytes (4 on the wire). */
    public static int b(byte[] bytes) {
        int id = 0;
        for (byte value : bytes) {
            // Each byte is masked to 0..255 and then shifted in, so {0, 0, 1, 2} gives 258. Past
            // four bytes the earliest ones are shifted out, and an empty array gives 0.
            id = id << 8 | value & 0xff;
        }
        return id;
    }
}
