package com.NorviLin;

import android.view.View;

final class GdriveShowIndeterminateRunnable implements Runnable {
    private final ConversationsFragment.GdriveViews fragment;

    GdriveShowIndeterminateRunnable(ConversationsFragment.GdriveViews fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ConversationsFragment.GdriveViews gdriveViews = fragment;
        // The bar animates without a value until it is switched to determinate.
        gdriveViews.fragment.progressBar.setVisibility(View.VISIBLE);
        gdriveViews.fragment.progressBar.setIndeterminate(true);
    }
}
