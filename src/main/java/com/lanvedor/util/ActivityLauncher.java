/*
 * Starts the contact picker screen from the given activity with an explicit intent, passing no
 * extras and waiting for no result.
 */
package com.lanvedor.util;

import android.app.Activity;
import android.content.Intent;

import com.NorviLin.ContactPicker;

/** Opens the contact picker to start a new chat. */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ContactPicker.class));
    }
}
