package com.lanvedor.util;

import android.os.Build;

/** What the system bars do to the app's windows. */
public final class SystemUiUtils {
    private SystemUiUtils() {
    }

    /** From KitKat on the app's full-screen windows draw under a translucent status bar. */
    public static boolean hasTranslucentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
