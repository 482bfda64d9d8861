/*
 * Shows the plus_web_image_search string as a short toast on a long press. It returns true so the
 * press does not also count as a click.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.NorviLin.R;

/** A long press on the image button tells what it does. */
final class ImageLongClickListener implements View.OnLongClickListener {

    final Activity activity;

    ImageLongClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        Toast.makeText(activity, R.string.plus_web_image_search, Toast.LENGTH_SHORT).show();
        return true;
    }
}
