/*
 * Handles a change to the light color list: warns on some device models, shows the chosen entry's
 * label as summary, and stores the value for the activity's jid.
 */
package com.NorviLin;

import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;

import com.NorviLin.jid.Jid;

final class JidNotificationLedColorListener
implements Preference.OnPreferenceChangeListener {
    private final SettingsJidNotificationActivity jidSettings;

    JidNotificationLedColorListener(SettingsJidNotificationActivity settingsJidNotificationActivity) {
        this.jidSettings = settingsJidNotificationActivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object) {
        SettingsJidNotificationActivity settingsJidNotificationActivity = this.jidSettings;
        // On models whose name contains either listed string, any value other than the single
        // accepted one shows a message, but the change still goes through.
        if ((Build.MODEL.contains("Desire") || Build.MODEL.contains("Wildfire")) && !object.toString().equals("00FF00")) {
            settingsJidNotificationActivity.showMessage(R.string.led_support_green_only);
        }
        ListPreference listPreference = (ListPreference)preference;
        int index = listPreference.findIndexOfValue((String)object);
        // The new value must be one of the list's entry values, since its index goes straight into
        // getEntries().
        preference.setSummary(listPreference.getEntries()[index].toString());
        ChatPreferenceStore chatPreferenceStore = settingsJidNotificationActivity.chatPreferenceStore;
        Jid jid = settingsJidNotificationActivity.jid;
        String string = object.toString();
        chatPreferenceStore.setMessageLight(jid.rawString, string);
        return true;
    }
}
