/*
 * Dialog button handler that calls onHideConfirmed, whatever button index it receives.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class HideConfirmClickListener implements DialogInterface.OnClickListener
{
    private final Conversation conversation;

    HideConfirmClickListener(Conversation conversation)
    {this.conversation = conversation;}

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {conversation.onHideConfirmed();}
}
