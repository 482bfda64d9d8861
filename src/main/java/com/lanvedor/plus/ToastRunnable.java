/*
 * Shows a long toast saying the gallery has no media to display, in the ImageGridActivity it was
 * built with. As a Runnable, it can be posted to the UI thread from other code.
 */
package com.lanvedor.plus;

import android.widget.Toast;

import com.NorviLin.R;

final class ToastRunnable implements Runnable {
    ToastRunnable(final ImageGridActivity a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        Toast.makeText(this.activity, this.activity.getString(R.string.gallery_no_media_to_display), Toast.LENGTH_LONG).show();
    }

    final ImageGridActivity activity;
}
