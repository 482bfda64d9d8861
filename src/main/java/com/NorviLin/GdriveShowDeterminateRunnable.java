/*
 * Makes the header's progress bar visible with a definite value, after logging the change.
 */
package com.NorviLin;

import android.view.View;
import com.lanvedor.util.Log;

final class GdriveShowDeterminateRunnable implements Runnable {
    private final ConversationsFragment.GdriveViews fragment;

    GdriveShowDeterminateRunnable(ConversationsFragment.GdriveViews fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ConversationsFragment.GdriveViews gdriveViews = fragment;
        // The log entry marks the switch before the bar changes.
        Log.i("conversations-gdrive-observer/set-message/show-determinate");
        // Leaving indeterminate mode lets later setProgress values show.
        gdriveViews.fragment.progressBar.setVisibility(View.VISIBLE);
        gdriveViews.fragment.progressBar.setIndeterminate(false);
    }
}
