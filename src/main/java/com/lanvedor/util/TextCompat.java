/*
 * Reports one platform text-layout check by API level.
 */
package com.lanvedor.util;

import android.os.Build;

public final class TextCompat {
    private TextCompat() {
    }

    /** Android 6.0's text layout can crash on a soft hyphen (U+00AD), so stored texts drop them there. */
    public static boolean shouldStripSoftHyphens() {
        // True only on API 23; other releases keep soft hyphens.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }
}
