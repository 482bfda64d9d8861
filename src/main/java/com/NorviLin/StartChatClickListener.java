/*
 * Handles a click by passing the host activity of the ConversationsFragment it holds to
 * ActivityLauncher.launch, read at the moment of the click.
 */
package com.NorviLin;

import android.view.View;

import com.lanvedor.util.ActivityLauncher;

final class StartChatClickListener extends com.lanvedor.util.ViewClickListener
{
    final ConversationsFragment fragment;

    StartChatClickListener(final ConversationsFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onViewClicked(View view)
    {
        // Starts the activity through ActivityLauncher using the host activity.
        ActivityLauncher.launch(this.fragment.getActivity());
    }
}
