/*
 * Sets the header's title and subtitle text from the two given strings, in constructor order.
 */
package com.NorviLin;

final class GdriveSetTextRunnable implements Runnable {
    private final ConversationsFragment.GdriveViews fragment;
    private final String text;
    private final String subtitle;

    GdriveSetTextRunnable(ConversationsFragment.GdriveViews fragment, String text, String subtitle) {
        this.fragment = fragment;
        this.text = text;
        this.subtitle = subtitle;
    }

    @Override
    public final void run() {
        ConversationsFragment.GdriveViews gdriveViews = fragment;
        String titleText = text;
        String subtitleText = subtitle;
        gdriveViews.fragment.titleView.setText(titleText);
        gdriveViews.fragment.subtitleView.setText(subtitleText);
    }
}
