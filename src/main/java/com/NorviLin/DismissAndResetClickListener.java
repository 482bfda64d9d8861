/*
 * On click, dismisses the conversation's dialog and then resets the state that belongs to it.
 */
package com.NorviLin;

import android.view.View;

final class DismissAndResetClickListener implements View.OnClickListener
{
    private final Conversation conversation;

    DismissAndResetClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(View v)
    {
        // The dismiss comes first, so resetAfterDismiss runs with the dialog already closed.
        conversation.dialog.dismiss();
        conversation.resetAfterDismiss();
    }
}
