package com.NorviLin;

import android.view.View;

final class ReplyStackBackClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    ReplyStackBackClickListener(Conversation conversation)
    {this.conversation = conversation;}

    @Override
    public final void onClick(View view)
    {
        // Clears the list's window focus state before the jump back.
        conversation.listView.onWindowFocusChanged(false);

        // Nothing left to go back to: reset and hide the bar
        if (conversation.replyStack.empty())
        {
            // An empty stack means the bar has nowhere to go, so state is reset and the bar is
            // hidden (View.GONE).
            conversation.resetReplyStack();
            conversation.replyBar.setVisibility(View.GONE);
        }
        else
        {
            // Jumps back to the most recent entry at the scroll offset stored with it.
            Conversation.ReplyHistoryEntry entry = conversation.replyStack.pop();
            conversation.showMessage(entry.key, entry.offset);
        }
    }
}
