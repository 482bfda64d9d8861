/*
 * Dialog button handler that calls onLaterConfirmed, whatever button index it receives.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class LaterConfirmClickListener implements DialogInterface.OnClickListener
{
    private final Conversation conversation;

    LaterConfirmClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        conversation.onLaterConfirmed();
    }
}
