/*
 * Shows a toast with a chosen duration and optional gravity; meant to be run on the UI thread, for
 * example through runOnUiThread.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.widget.Toast;

/** Shows a toast from the UI thread; a gravity of 0 keeps the default place. */
final class ToastRunnable2 implements Runnable {

    final Activity activity;
    final String message;
    final int duration;
    final int gravity;

    ToastRunnable2(Activity activity, String message) {
        // The short constructor gives a long toast in the default place.
        this(activity, message, Toast.LENGTH_LONG, 0);
    }

    ToastRunnable2(Activity activity, String message, int duration, int gravity) {
        this.activity = activity;
        this.message = message;
        this.duration = duration;
        this.gravity = gravity;
    }

    @Override
    public final void run() {
        Toast toast = Toast.makeText(activity, message, duration);
        // With any non-zero gravity the toast is placed there with no offset.
        if (gravity != 0) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
