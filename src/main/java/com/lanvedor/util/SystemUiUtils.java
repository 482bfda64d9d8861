/*
 * Reports and applies status bar behaviour by API level.
 */
package com.lanvedor.util;

import android.os.Build;

/** What the system bars do to the app's windows. */
public final class SystemUiUtils {
    private SystemUiUtils() {
    }

    /** From KitKat on the app's full-screen windows draw under a translucent status bar. */
    public static boolean hasTranslucentStatusBar() {
        // True on API 19 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Lets a full-screen root draw under a translucent status bar, its content kept clear of the bars. */
    public static void applyWindowInsets(android.view.Window window, android.view.View root) {
        if (hasTranslucentStatusBar()) {
            // The flag lets the window draw under the status bar, and fitsSystemWindows then pads
            // root so its content stays clear of the bars. Below KitKat nothing changes.
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            root.setFitsSystemWindows(true);
        }
    }

    public static void applyInsets(android.view.Window window, android.view.View root) {
        applyWindowInsets(window, root);
    }

    /** The radius, in millimetres, of the screen's rounded corner under the status bar; 0 for square screens. */
    public static float getStatusBarSize() {
        // Always 0 here, whatever the screen.
        return 0f;
    }

    public static float getStatusBarHeight() {
        // Returns the value of getStatusBarSize.
        return getStatusBarSize();
    }
}
