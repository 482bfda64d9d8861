package com.NorviLin;

import android.view.View;

final class ConversationsFragment$11 extends com.lanvedor.util.ViewClickListener
{
    final ConversationsFragment fragment;

    ConversationsFragment$11(final ConversationsFragment fragmentV2)
    {
        super();
        this.fragment = fragmentV2;
    }

    @Override
    public final void onViewClicked(View view)
    {
        // Logs event 22 with value 6 before starting the launcher.
        this.fragment.eventLogger.log(22, Integer.valueOf(6));
        fragment.launcher.start(fragment.i());
    }
}
