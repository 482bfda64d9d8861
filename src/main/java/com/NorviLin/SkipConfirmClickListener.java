/*
 * Dialog button handler that calls onSkipConfirmed, whatever button index it receives.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class SkipConfirmClickListener implements DialogInterface.OnClickListener
{
    private final Conversation conversation;

    SkipConfirmClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        conversation.onSkipConfirmed();
    }
}
