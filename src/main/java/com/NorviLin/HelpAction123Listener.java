/*
 * Dismisses the help screen's dialog with id 123 when any dialog button is pressed; the button id
 * is ignored.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class HelpAction123Listener
implements DialogInterface.OnClickListener {
    private final SettingsHelp helpSettings;

    HelpAction123Listener(SettingsHelp settingsHelp) {
        this.helpSettings = settingsHelp;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ActivityDialogs.dismissDialog(this.helpSettings, 123);
    }
}
