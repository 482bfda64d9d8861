/*
 * Long-click handler gated by Conversation.isGroupRestricted. An unrestricted conversation returns
 * the result of onLongClicked. A restricted one calls GB.MakeText with GB.msg_to_Groups_toast.
 */
package com.NorviLin;

import android.view.View;

import com.gb.atnfas.GB;

public final class ConversationLongClickListener implements View.OnLongClickListener
{
    private final Conversation conversation;

    public ConversationLongClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final boolean onLongClick(View v)
    {
        boolean result;
        if (!Conversation.isGroupRestricted(conversation))
        {result = conversation.onLongClicked();}
        else {GB.MakeText(GB.msg_to_Groups_toast); result = true;}
        return result;
    }
}
