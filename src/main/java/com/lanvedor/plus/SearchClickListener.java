/*
 * Sends a tap on the search button to the activity's onSearchRequested.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.view.View;

final class SearchClickListener implements View.OnClickListener {

    final Activity activity;

    SearchClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The activity decides what searching means by how it handles this call.
        activity.onSearchRequested();
    }
}
