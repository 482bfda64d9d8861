/*
 * Puts a view call behind a version check, so on platforms older than Jelly Bean the call is
 * skipped instead of failing.
 */
package com.gb.Pattern.lib;

import android.os.Build;
import android.view.View;

public final class ViewAccessibilityCompat {
    private ViewAccessibilityCompat() {
    }

    /** Reads the text out with a screen reader (API 16 and up). */
    public static void announceForAccessibility(View view, CharSequence text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) view.announceForAccessibility(text);
    }
}
