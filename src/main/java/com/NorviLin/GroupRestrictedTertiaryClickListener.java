/*
 * Click handler that runs performTertiaryRestrictedAction unless the conversation is group
 * restricted.
 */
package com.NorviLin;

import android.view.View;

import com.gb.atnfas.GB;

public final class GroupRestrictedTertiaryClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    public GroupRestrictedTertiaryClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(View v)
    {
        // A restricted conversation gets GB.MakeText with GB.msg_to_Groups_toast instead.
        if (!Conversation.isGroupRestricted(conversation)) {conversation.performTertiaryRestrictedAction();}
        else {GB.MakeText(GB.msg_to_Groups_toast);}
    }
}
