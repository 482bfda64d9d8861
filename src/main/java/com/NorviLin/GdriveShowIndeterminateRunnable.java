package com.NorviLin;

final class GdriveShowIndeterminateRunnable implements Runnable {
    private final ConversationsFragment.GdriveViews fragment;

    GdriveShowIndeterminateRunnable(ConversationsFragment.GdriveViews fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ConversationsFragment.GdriveViews gdriveViews = fragment;
        // 0 is View.VISIBLE. The bar animates without a value until it is switched to determinate.
        gdriveViews.fragment.progressBar.setVisibility(0);
        gdriveViews.fragment.progressBar.setIndeterminate(true);
    }
}
