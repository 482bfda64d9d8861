/*
 * Handles a list preference change on the jid notification screen: shows the chosen entry's label
 * as summary and stores the value as the message vibrate setting, keyed by the jid's raw string.
 */
package com.NorviLin;

import android.preference.ListPreference;
import android.preference.Preference;

import com.NorviLin.jid.Jid;

final class JidNotificationTextListener
implements Preference.OnPreferenceChangeListener {
    private final SettingsJidNotificationActivity jidSettings;

    JidNotificationTextListener(SettingsJidNotificationActivity settingsJidNotificationActivity) {
        this.jidSettings = settingsJidNotificationActivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object) {
        SettingsJidNotificationActivity settingsJidNotificationActivity = this.jidSettings;
        ListPreference listPreference = (ListPreference)preference;
        int index = listPreference.findIndexOfValue((String)object);
        // The value must be among the list's entry values; its index feeds straight into
        // getEntries().
        preference.setSummary(listPreference.getEntries()[index].toString());
        ChatPreferenceStore chatPreferenceStore = settingsJidNotificationActivity.chatPreferenceStore;
        Jid jid = settingsJidNotificationActivity.jid;
        String string = object.toString();
        chatPreferenceStore.setMessageVibrate(jid.rawString, string);
        // Returning true keeps the new value.
        return true;
    }
}
