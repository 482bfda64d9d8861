/*
 * When string resources report ready, sets the settings screen's stringsReady flag to true and
 * does nothing else.
 */
package com.NorviLin;

import com.NorviLin.core.locale.StringResources;

final class SettingsReadyListener
implements StringResources.OnReadyListener {
    private final Settings settings;

    SettingsReadyListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onReady() {
        this.settings.stringsReady = true;
    }
}
