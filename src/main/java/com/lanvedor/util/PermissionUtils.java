/*
 * Sends the user to this app's page in the system settings.
 */
package com.lanvedor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** Opens the system settings page of this app, where the user grants denied permissions. */
    public static void openPermissionSettings(Activity activity) {
        // A "package" URI built from this app's package name selects this app's own details page.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
