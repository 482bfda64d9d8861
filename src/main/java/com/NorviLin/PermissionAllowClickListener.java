/*
 * On click, opens dialog 21 on the conversation through ActivityDialogs.
 */
package com.NorviLin;

import android.view.View;

final class PermissionAllowClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    PermissionAllowClickListener(Conversation conversation)
    {this.conversation = conversation;}
    @Override
    public final void onClick(View v)
    {ActivityDialogs.showDialog(conversation, 21);}
}
