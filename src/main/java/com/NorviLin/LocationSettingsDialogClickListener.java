/*
 * Dialog button handler that opens the system location settings screen and then removes dialog 2.
 */
package com.NorviLin;

import android.content.DialogInterface;
import android.content.Intent;

final class LocationSettingsDialogClickListener implements DialogInterface.OnClickListener
{
    private final Conversation conversation;

    LocationSettingsDialogClickListener(Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // This action string is the value of Settings.ACTION_LOCATION_SOURCE_SETTINGS.
        conversation.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        ActivityDialogs.removeDialog(conversation, 2);
    }
}
