/*
 * Click handler that runs performRestrictedAction unless Conversation.isGroupRestricted holds for
 * this conversation.
 */
package com.NorviLin;

import android.view.View;

import com.gb.atnfas.GB;

public final class GroupRestrictedClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    public GroupRestrictedClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(View v)
    {
        // A restricted chat only gets a toast instead of the action
        if (!Conversation.isGroupRestricted(conversation)) {conversation.performRestrictedAction();}
        else {GB.MakeText(GB.msg_to_Groups_toast);}
    }
}
