/*
 * Removes a given global layout listener from the list view's tree observer when run.
 */
package com.NorviLin;

import android.view.ViewTreeObserver;

final class RemoveLayoutListenerRunnable implements Runnable
{
    private final Conversation conversation;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    RemoveLayoutListenerRunnable(Conversation conversation, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener)
    {
        this.conversation = conversation;
        this.layoutListener = onGlobalLayoutListener;
    }

    @Override
    public final void run()
    {conversation.listView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);}
}
