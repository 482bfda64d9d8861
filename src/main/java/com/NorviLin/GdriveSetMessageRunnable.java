/*
 * Puts two strings into the header's text views and logs only the first. The first string becomes
 * the subtitle and the second becomes the title.
 */
package com.NorviLin;

import com.lanvedor.util.Log;

final class GdriveSetMessageRunnable implements Runnable {
    private final ConversationsFragment.GdriveViews fragment;
    private final String first;
    private final String second;

    GdriveSetMessageRunnable(ConversationsFragment.GdriveViews fragment, String first, String second) {
        this.fragment = fragment;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        ConversationsFragment.GdriveViews gdriveViews = fragment;
        String message = first;
        String title = second;
        Log.i(new StringBuilder("conversations-gdrive-observer/set-message ").append(message).toString());
        // The second constructor argument goes to the title view and the first to the subtitle
        // view.
        gdriveViews.fragment.titleView.setText(title);
        gdriveViews.fragment.subtitleView.setText(message);
    }
}
