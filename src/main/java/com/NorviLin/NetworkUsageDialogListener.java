/*
 * Passes the pressed button's which value to SettingsNetworkUsage.handleDialogClick, so that
 * activity decides what each button does.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class NetworkUsageDialogListener
implements DialogInterface.OnClickListener {
    private final SettingsNetworkUsage networkSettings;

    NetworkUsageDialogListener(SettingsNetworkUsage settingsNetworkUsage) {
        this.networkSettings = settingsNetworkUsage;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.networkSettings.handleDialogClick(which);
    }
}
