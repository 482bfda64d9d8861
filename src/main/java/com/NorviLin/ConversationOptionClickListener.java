/*
 * Passes each click to onOptionClicked on the conversation.
 */
package com.NorviLin;

import android.view.View;

final class ConversationOptionClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    ConversationOptionClickListener(Conversation conversation)
    {this.conversation = conversation;}
    @Override
    public final void onClick(View view)
    {conversation.onOptionClicked();}
}
