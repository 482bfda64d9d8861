/*
 * On click, shows ReportSpamDialogFragment for the chat's jid, with "chat" as the second argument.
 */
package com.NorviLin;

import android.view.View;

final class ReportSpamDialogClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    ReportSpamDialogClickListener(Conversation conversation)
    {this.conversation = conversation;}
    @Override
    public final void onClick(View view)
    {conversation.showDialogFragment(ReportSpamDialogFragment.newInstance(conversation.chat.jid, "chat"));}
}
