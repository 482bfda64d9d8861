/*
 * Hides the header's progress bar and shows the backup error icon in its place, after logging the
 * change.
 */
package com.NorviLin;

import android.view.View;
import com.lanvedor.util.Log;

final class GdriveShowNothingRunnable implements Runnable {
    private final ConversationsFragment.GdriveViews fragment;

    GdriveShowNothingRunnable(ConversationsFragment.GdriveViews fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ConversationsFragment.GdriveViews gdriveViews = fragment;
        Log.i("conversations-gdrive-observer/set-message/show-nothing");
        // The bar leaves the layout and the error icon is shown instead.
        gdriveViews.fragment.progressBar.setVisibility(View.GONE);
        gdriveViews.fragment.imageView.setImageResource(R.drawable.ic_chats_backup_error);
    }
}
