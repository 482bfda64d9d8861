/*
 * Dialog button handler that calls onDeferConfirmed, whatever button index it receives.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class DeferConfirmClickListener implements DialogInterface.OnClickListener
{
    private final Conversation conversation;

    DeferConfirmClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        conversation.onDeferConfirmed();
    }
}
