/*
 * Puts a ConversationUpdateRunnable on the main looper's queue ahead of every pending message.
 */
package com.NorviLin;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ConversationMessageScheduler
{
    private final Conversation conversation;

    ConversationMessageScheduler(Conversation conversation)
    {
        this.conversation = conversation;
    }

    public final void postAtFrontOfQueue()
    {
        // Bound to the main looper, so this can be called from any thread and the update still
        // runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        Message msg = Message.obtain(handler, new ConversationUpdateRunnable(conversation));
        // setAsynchronous exists only from Jelly Bean on. Asynchronous messages are not held back
        // by sync barriers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {msg.setAsynchronous(true);}
        handler.sendMessageAtFrontOfQueue(msg);
    }
}
