/*
 * On a click, logs event 22 with value 1, then starts the settings screen's actionLauncher with
 * that screen.
 */
package com.NorviLin;

import android.view.View;

final class SettingsRefreshClickListener
implements View.OnClickListener {
    private final Settings settings;

    SettingsRefreshClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        this.settings.eventLogger.log(22, Integer.valueOf(1));
        this.settings.actionLauncher.start(this.settings);
    }
}
