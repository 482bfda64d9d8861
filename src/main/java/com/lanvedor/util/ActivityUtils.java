/*
 * Groups lifecycle checks on an activity; isActive needs both isFinishing and isDestroyed to be
 * false.
 */
package com.lanvedor.util;

import android.app.Activity;

/** Facts about an activity's state. */
public final class ActivityUtils {
    private ActivityUtils() {}

    /** The activity is neither finishing nor destroyed, so its views and dialogs may still be used. */
    public static boolean isActive(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
