package com.NorviLin;

import android.view.View;

/**
 * Passes each click to onEnableClicked; the view is ignored.
 */
final class EnableClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    EnableClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }
    @Override
    public final void onClick(View view)
    {conversation.onEnableClicked();}
}
