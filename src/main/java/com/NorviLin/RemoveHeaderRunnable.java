/*
 * Removes the fragment's header view from its list and clears the reference, unless the activity
 * is finishing.
 */
package com.NorviLin;

import android.app.Activity;

final class RemoveHeaderRunnable implements Runnable {
    private final ConversationsFragment.GdriveViews holder;
    private final Activity activity;

    RemoveHeaderRunnable(ConversationsFragment.GdriveViews holder, Activity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ConversationsFragment frag = holder.fragment;
        // When the activity is finishing, both the list and the field are left as they are.
        if (activity.isFinishing())
            return;
        frag.listView.removeHeaderView(frag.headerView);
        frag.headerView = null;
    }
}
