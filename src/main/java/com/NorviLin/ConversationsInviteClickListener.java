/*
 * Handles a tap on the conversations invite control entirely through the owning fragment: its
 * event logger records the tap, then its launcher is started with the fragment's activity.
 */
package com.NorviLin;

import android.view.View;

final class ConversationsInviteClickListener extends com.lanvedor.util.ViewClickListener
{
    final ConversationsFragment fragment;

    ConversationsInviteClickListener(final ConversationsFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onViewClicked(View view)
    {
        // Logs event 22 with value 6 before starting the launcher.
        this.fragment.eventLogger.log(22, Integer.valueOf(6));
        fragment.launcher.start(fragment.getActivity());
    }
}
