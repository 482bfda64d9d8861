/*
 * Differs from ForegroundColorSpan only by its type, which lets code that strips colour spans tell
 * this one apart.
 */
package com.lanvedor.util;

import android.text.style.ForegroundColorSpan;

/** A text colour that MessageTextFormatter keeps when it clears colours to rebuild the markup. */
public class ExcludedColorSpan extends ForegroundColorSpan {
    public ExcludedColorSpan(int color) {
        super(color);
    }
}
