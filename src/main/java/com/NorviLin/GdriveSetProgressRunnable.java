/*
 * Updates the header's progress bar value, title and subtitle in a single step.
 */
package com.NorviLin;

final class GdriveSetProgressRunnable implements Runnable {
    private final ConversationsFragment.GdriveViews fragment;
    private final int progress;
    private final String title;
    private final String subtitle;

    GdriveSetProgressRunnable(ConversationsFragment.GdriveViews fragment, int progress, String title, String subtitle) {
        this.fragment = fragment;
        this.progress = progress;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public final void run() {
        ConversationsFragment.GdriveViews gdriveViews = fragment;
        int progressValue = progress;
        String titleText = title;
        String subtitleText = subtitle;
        // The value only shows while the bar is in determinate mode, which
        // GdriveShowDeterminateRunnable sets.
        gdriveViews.fragment.progressBar.setProgress(progressValue);
        gdriveViews.fragment.titleView.setText(titleText);
        gdriveViews.fragment.subtitleView.setText(subtitleText);
    }
}
