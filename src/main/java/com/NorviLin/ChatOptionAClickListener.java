/*
 * Delegates a preference click to SettingsChat.openWallpaper, whose boolean becomes the
 * click-handled result given back to the preference framework.
 */
package com.NorviLin;

import android.preference.Preference;

final class ChatOptionAClickListener
implements Preference.OnPreferenceClickListener {
    private final SettingsChat chatSettings;

    ChatOptionAClickListener(SettingsChat chatSettings) {
        this.chatSettings = chatSettings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return this.chatSettings.openWallpaper();
    }
}
