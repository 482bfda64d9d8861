/*
 * Hands each key event to onConversationKey. Its boolean result tells the view whether the key was
 * consumed; keyCode is not used.
 */
package com.NorviLin;

import android.view.KeyEvent;
import android.view.View;

final class ConversationKeyListener implements View.OnKeyListener
{
    private final Conversation conversation;

    ConversationKeyListener(Conversation conversation)
    {this.conversation = conversation;}

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event)
    {return conversation.onConversationKey(event);}
}
