/*
 * Prefixes the text of a quoted message with an inline icon span sized to the text.
 */
package com.lanvedor.util;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;

/** Text of a quoted message led by the small icon of its kind. */
public final class QuotedTextUtils {
    private QuotedTextUtils() {
    }

    /** The icon, as tall as the paint's text, then a space and the text; without an icon the text alone. */
    public static CharSequence withIcon(CharSequence text, Drawable icon, TextPaint paint) {
        if (icon == null) {
            return text;
        }
        // The float size is truncated, so 14.7 px gives a 14 px square. setBounds changes the
        // drawable that was passed in.
        int size = (int) paint.getTextSize();
        icon.setBounds(0, 0, size, size);
        // Two spaces: the image span covers the first, and the second separates the icon from the
        // text.
        SpannableStringBuilder builder = new SpannableStringBuilder("  ");
        builder.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (text != null) {
            builder.append(text);
        }
        return builder;
    }
}
