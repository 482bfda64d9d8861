/*
 * Forwards the click to Utils.searchWebImage with the activity it was built with; the clicked view
 * itself is not used.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.view.View;

/** The chat's image button searches the web for a picture to send. */
final class ImageClickListener implements View.OnClickListener {

    final Activity activity;

    ImageClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Utils.searchWebImage(activity);
    }
}
