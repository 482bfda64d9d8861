/*
 * Removes the fragment's header view from the list and clears the reference, unless the activity
 * is finishing.
 */
package com.NorviLin;

import android.app.Activity;

final class RemoveHeaderCopyRunnable implements Runnable {
    private final ConversationsFragment.GdriveViews holder;
    private final Activity activity;

    RemoveHeaderCopyRunnable(ConversationsFragment.GdriveViews holder, Activity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ConversationsFragment fragment = holder.fragment;
        // If the activity is finishing, the task returns and the header stays in place.
        if (activity.isFinishing())
            return;
        fragment.listView.removeHeaderView(fragment.headerView);
        // Clearing the field drops the fragment's reference to the removed header view.
        fragment.headerView = null;
    }
}
