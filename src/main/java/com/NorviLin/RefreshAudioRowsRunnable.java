/*
 * Walks the list's child views and calls refresh on each one that is a ConversationRowAudio.
 */
package com.NorviLin;

import android.view.View;

import com.NorviLin.conversationrow.ConversationRowAudio;

final class RefreshAudioRowsRunnable implements Runnable
{
    private final Conversation conversation;

    RefreshAudioRowsRunnable(Conversation conversation)
    {this.conversation = conversation;}

    @Override
    public final void run()
    {
        // Only children attached to the list right now are visited; rows scrolled out of view are
        // not touched.
        for (int i = 0; i < conversation.listView.getChildCount(); i++)
        {
            View convertView = conversation.listView.getChildAt(i);
            if (convertView instanceof ConversationRowAudio)
            {((ConversationRowAudio) convertView).refresh();}
        }
    }
}
