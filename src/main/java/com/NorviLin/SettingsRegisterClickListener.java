/*
 * Shows a wait dialog, then runs a Settings.RegisterTask built from the screen's connection
 * manager and registration store on its async task executor.
 */
package com.NorviLin;

import android.view.View;

final class SettingsRegisterClickListener
implements View.OnClickListener {
    private final Settings settings;

    SettingsRegisterClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        this.settings.showProgressDialog(R.string.register_wait_message);
        // The empty Void array is the task's argument list.
        this.settings.asyncTaskExecutor.execute(new Settings.RegisterTask(this.settings, this.settings.connectionManager, this.settings.registrationStore), new Void[0]);
    }
}
