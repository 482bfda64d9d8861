package com.NorviLin;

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
        // 8 is View.GONE. The bar leaves the layout and the error icon is shown instead.
        gdriveViews.fragment.progressBar.setVisibility(8);
        gdriveViews.fragment.imageView.setImageResource(R.drawable.ic_chats_backup_error);
    }
}
