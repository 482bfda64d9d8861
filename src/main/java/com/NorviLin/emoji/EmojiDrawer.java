/*
 * Sizes emoji drawables and wraps them in image spans, working from a paint's text size scaled by
 * the shared scaleFactor and a per-instance multiplier. The create methods need a paint with font
 * metrics and return null otherwise, while the applyBounds methods fall back to the screen emoji
 * size. The Gb variants pass the scaled size through GB.EmojiSize first.
 */
package com.NorviLin.emoji;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.NorviLin.ScreenUtils;
import com.gb.atnfas.GB;

public class EmojiDrawer {
    /**
     * Shared by every drawer and by applyFontMetrics, so changing it resizes every span made
     * afterwards.
     */
    static  public float scaleFactor = 1.1f;
    static  public float largeScaleFactor = 1.3f;
    /**
     * Multiplies the paint text size before scaling; it stays 1.0 unless given to the two-argument
     * constructor.
     */
    private float sizeMultiplier = 1.0f;
    private final Paint paint;
    public EmojiDrawer(Paint p) {
        paint = p;
    }
    public EmojiDrawer(Paint p, float f) {
        paint = p;
        sizeMultiplier = f;
    }
    /**
     * Rounds half up after scaling: a 20px text size gives 20 * 1.1 + 0.5 = 22.5, cast to 22.
     */
    private static int scaled(float f) {
        return (int) (f * scaleFactor + 0.5f);
    }
    public final Drawable applyBounds(Drawable drawable, Context context) {
        int emojiSize;
        if(paint.getFontMetrics() != null) {
            float paintTextSize = paint.getTextSize();
            emojiSize = scaled(paintTextSize*sizeMultiplier);
        } else {
            emojiSize = (int)ScreenUtils.getEmojiSize(context);
        }
        drawable.setBounds(0, 0, emojiSize, emojiSize);
        return drawable;
    }

    public final Drawable applyBoundsGb(Drawable drawable, Context context) {
        int emojiSize;
        if(paint.getFontMetrics() != null) {
            float paintTextSize = paint.getTextSize();
            emojiSize = GB.EmojiSize(scaled(paintTextSize*sizeMultiplier));
        } else {
            emojiSize = (int)ScreenUtils.getEmojiSize(context);
        }
        drawable.setBounds(0, 0, emojiSize, emojiSize);
        return drawable;
    }
    public final ImageSpan createSpan(Drawable drawable, CharSequence string) {
        // A null paint or missing metrics yields null, which EmojiSpanner turns into a plain
        // bottom-aligned ImageSpan.
        Paint.FontMetricsInt fm = paint != null ? paint.getFontMetricsInt() : null;
        if(fm != null) {
            int size = scaled(paint.getTextSize() * sizeMultiplier);
            drawable.setBounds(0, 0, size, size);
            return new EmojiImageSpan(drawable, fm, string);
        }
        return null;
    }

    public final ImageSpan createSpanGb(Drawable drawable, CharSequence string) {
        Paint.FontMetricsInt fm = paint != null ? paint.getFontMetricsInt() : null;
        if(fm != null) {
            int size = GB.EmojiSize(scaled(paint.getTextSize() * sizeMultiplier));
            drawable.setBounds(0, 0, size, size);
            return new EmojiImageSpan(drawable, fm, string);
        }
        return null;
    }
    /**
     * Resizes every EmojiImageSpan already in a Spanned text to a new paint, using the scaled text
     * size without any size multiplier. Plain CharSequences are left untouched.
     */
    static public void applyFontMetrics(CharSequence main, Paint paint2) {
        if(main instanceof Spanned) {
            Paint.FontMetricsInt fm = paint2.getFontMetricsInt();
            int size = scaled(paint2.getTextSize());
            EmojiImageSpan[] spans = ((Spanned)main).getSpans(0, main.length(), EmojiImageSpan.class);
            if(spans != null) {
                for(EmojiImageSpan imageSpan : spans) {
                    imageSpan.updateMetrics(size, fm);
                }
            }
        }
    }
}
