package com.NorviLin;

import android.view.View;

import com.lanvedor.util.ActivityLauncher;

final class ConversationsFragment$12 extends com.lanvedor.util.ViewClickListener
{
    final ConversationsFragment fragment;

    ConversationsFragment$12(final ConversationsFragment fragmentV2)
    {
        super();
        this.fragment = fragmentV2;
    }

    @Override
    public final void onViewClicked(View view)
    {
        // Starts the activity through ActivityLauncher using the host activity.
        ActivityLauncher.launch(this.fragment.i());
    }
}
