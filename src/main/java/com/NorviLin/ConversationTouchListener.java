/*
 * Routes every touch event to onConversationTouch. Its return value decides whether the event
 * counts as consumed.
 */
package com.NorviLin;

import android.view.MotionEvent;
import android.view.View;

final class ConversationTouchListener implements View.OnTouchListener
{
    private final Conversation conversation;

    ConversationTouchListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return conversation.onConversationTouch(event);
    }
}
