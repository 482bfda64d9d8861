/*
 * Long-press variant that leaves selection mode.
 */
package com.NorviLin;

import android.view.View;

final class ConversationHideLongClickListener implements View.OnLongClickListener
{
    private final Conversation conversation;

    ConversationHideLongClickListener(Conversation conversation)
    {this.conversation = conversation;}

    @Override
    public final boolean onLongClick(View v)
    {
        conversation.setSelectionMode(false);
        // Returning true marks the long press as consumed, so no ordinary click is delivered for
        // it.
        return true;
    }
}
