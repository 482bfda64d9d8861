/*
 * Asks the input method to show the keyboard for the activity's search box. It is meant to be
 * posted so it runs after the box is laid out.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Opens the keyboard on the search box once it is shown. */
final class SearchFocusRunnable implements Runnable {
    final CustomizedListView activity;

    SearchFocusRunnable(CustomizedListView activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Either may be missing when it runs, for example before the box is created; the request
        // is then skipped.
        if (imm != null && activity.searchBox != null) {
            // SHOW_IMPLICIT is a soft request that the input method may decline.
            imm.showSoftInput(activity.searchBox, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
