/*
 * Turns a preference change into a disabled flag, stored for the activity's jid through
 * setDisabled.
 */
package com.NorviLin;

import android.preference.Preference;

import com.NorviLin.jid.Jid;

final class JidNotificationToggleListener
implements Preference.OnPreferenceChangeListener {
    private final SettingsJidNotificationActivity jidSettings;

    JidNotificationToggleListener(SettingsJidNotificationActivity settingsJidNotificationActivity) {
        this.jidSettings = settingsJidNotificationActivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object) {
        SettingsJidNotificationActivity settingsJidNotificationActivity = this.jidSettings;
        ChatPreferenceStore chatPreferenceStore = settingsJidNotificationActivity.chatPreferenceStore;
        Jid jid = settingsJidNotificationActivity.jid;
        // Only a Boolean false yields disabled true; Boolean true, or any other object, yields
        // false.
        boolean disabled = Boolean.FALSE.equals(object);
        chatPreferenceStore.setDisabled(jid.rawString, disabled);
        // Returns true, so the preference always keeps the new value.
        return true;
    }
}
