/*
 * Leaves selection mode on each click by calling setSelectionMode(false).
 */
package com.NorviLin;

import android.view.View;

final class ConversationHideClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    ConversationHideClickListener(Conversation conversation)
    {this.conversation = conversation;}

    @Override
    public final void onClick(View v)
    {conversation.setSelectionMode(false);}
}
