/*
 * Unrestricted conversations call GB.FixInput on the conversation's dialog and then onInputFixed.
 * Restricted ones only call GB.MakeText with the groups message.
 */
package com.NorviLin;

import android.view.View;

import com.gb.atnfas.GB;

public final class GatedFixInputClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    public GatedFixInputClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(View v)
    {
        if (!Conversation.isGroupRestricted(conversation))
        {GB.FixInput(conversation.dialog); conversation.onInputFixed();}
        else {GB.MakeText(GB.msg_to_Groups_toast);}
    }
}
