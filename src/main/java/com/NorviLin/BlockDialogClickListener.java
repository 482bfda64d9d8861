/*
 * Click handler that opens dialog 22 while the chat's jid is not blocked. If the jid is already
 * blocked, it goes straight to onPermissionGranted.
 */
package com.NorviLin;

import android.view.View;

final class BlockDialogClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    BlockDialogClickListener(Conversation conversation)
    {this.conversation = conversation;}

    @Override
    public final void onClick(View view)
    {
        if (!conversation.blockList.isBlocked(conversation.chat.jid))
        {ActivityDialogs.showDialog(conversation, 22);}
        else conversation.onPermissionGranted();
    }
}
