/*
 * Passes each click to the conversation's onCallClicked; the clicked view itself is ignored.
 */
package com.NorviLin;

import android.view.View;

final class CallClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    CallClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }
    @Override
    public final void onClick(View view)
    {conversation.onCallClicked();}
}
