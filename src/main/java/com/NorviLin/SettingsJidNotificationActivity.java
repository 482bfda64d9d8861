package com.NorviLin;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.gb.atnfas.GB;

/**
 * One chat's custom notifications (extra "jid"): on or off, light colour, popup, message and
 * call vibration, saved in ChatPreferenceStore under the chat's raw jid.
 */
public class SettingsJidNotificationActivity extends WaPreferenceActivity {
    private static final String[] LISTS = {"jid_message_light", "jid_message_popup", "jid_message_vibrate", "jid_call_vibrate"};
    final ChatPreferenceStore chatPreferenceStore = ChatPreferenceStore.getInstance();
    Jid jid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.custom_notifications);
        jid = JidResolver.getInstance().resolve(getIntent().getStringExtra("jid"));
        addPreferencesFromResource(R.xml.preferences_jid_notifications);
        ChatPreferenceStore.ChatSettingsEntry settings = ChatPreferenceStore.getSettings(chatPreferenceStore, jid.rawString);
        CheckBoxPreference useCustom = (CheckBoxPreference) findPreference("jid_use_custom");
        useCustom.setChecked(!settings.disabled);
        useCustom.setOnPreferenceChangeListener("GB".equals(GB.IsGB) ? new JidNotificationGbListener(this) : new JidNotificationToggleListener(this));
        String[] values = {settings.messageLight, settings.messagePopup, settings.messageVibrate, settings.callVibrate};
        Preference.OnPreferenceChangeListener[] listeners = {new JidNotificationLedColorListener(this), new JidNotificationSecondTextListener(this),
                new JidNotificationTextListener(this), new JidNotificationThirdTextListener(this)};
        for (int i = 0; i < LISTS.length; i++) {
            ListPreference list = (ListPreference) findPreference(LISTS[i]);
            if (values[i] != null) {
                list.setValue(values[i]);
            }
            list.setSummary(list.getEntry());
            list.setOnPreferenceChangeListener(listeners[i]);
        }
    }

    /** The on/off switch through the mod's list of custom chats: saved as the chat's disabled flag. */
    boolean handlePreferenceChange(Object newValue) {
        return new JidNotificationToggleListener(this).onPreferenceChange(null, newValue);
    }
}
