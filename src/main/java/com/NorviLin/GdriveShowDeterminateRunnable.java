package com.NorviLin;

import com.lanvedor.util.Log;

final class GdriveShowDeterminateRunnable implements Runnable {
    private final ConversationsFragment.GdriveViews fragment;

    GdriveShowDeterminateRunnable(ConversationsFragment.GdriveViews fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ConversationsFragment.GdriveViews gdriveViews = fragment;
        Log.i("conversations-gdrive-observer/set-message/show-determinate");
        // 0 is View.VISIBLE. Leaving indeterminate mode lets later setProgress values show.
        gdriveViews.fragment.progressBar.setVisibility(0);
        gdriveViews.fragment.progressBar.setIndeterminate(false);
    }
}
