/*
 * On a preference change in SettingsJidNotificationActivity, first calls GB.setKeyCall2 with the
 * preference and activity, then lets the activity's handlePreferenceChange decide whether the new
 * value is accepted.
 */
package com.NorviLin;

import android.preference.Preference;

import com.gb.atnfas.GB;

final class JidNotificationGbListener
implements Preference.OnPreferenceChangeListener {
    private final SettingsJidNotificationActivity jidSettings;

    JidNotificationGbListener(SettingsJidNotificationActivity settingsJidNotificationActivity) {
        this.jidSettings = settingsJidNotificationActivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object) {
        SettingsJidNotificationActivity settingsJidNotificationActivity = this.jidSettings;
        GB.setKeyCall2(preference, settingsJidNotificationActivity);
        // Its boolean result is returned unchanged.
        return settingsJidNotificationActivity.handlePreferenceChange(object);
    }
}
