/*
 * Passes each click to onMoreClicked on the conversation.
 */
package com.NorviLin;

import android.view.View;

public final class MoreClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    public MoreClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(View view)
    {conversation.onMoreClicked();}
}
