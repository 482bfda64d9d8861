/*
 * Builds a settings screen with two checkboxes for the contact named by the "jid" extra, stored
 * under that contact's keys in the GB.PRIVACY preferences. A back press can reopen the privacy
 * list of CustomChats.
 */
package com.gb.atnfas;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.NorviLin.R;

/**
 * One contact's privacy switches (extra "jid"), in {@link GB#PRIVACY}: custom privacy on
 * ("use_privacy_jid_<jid>", what CustomChats lists) and no view receipts for the contact's
 * statuses ("hide_status_view_<jid>"). Opened from CustomChats ("notifyAll"), back returns there.
 */
public class GBPrivacy extends PreferenceActivity {
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GB.setStyle(this);
        super.onCreate(savedInstanceState);
        String jid = getIntent().getStringExtra("jid");
        // Done before any checkbox is added, so that the keys below read and write GB.PRIVACY
        // rather than the default preferences.
        GB.SetSharedPrivacy(getPreferenceManager(), GB.PRIVACY);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);
        CheckBoxPreference custom = new CheckBoxPreference(this);
        // With no "jid" extra, Java string concatenation gives the key "use_privacy_jid_null", and
        // likewise for the second key.
        custom.setKey("use_privacy_jid_" + jid);
        custom.setTitle(R.string.gb_privacy_use_custom);
        screen.addPreference(custom);
        CheckBoxPreference statusView = new CheckBoxPreference(this);
        statusView.setKey("hide_status_view_" + jid);
        statusView.setTitle(R.string.gb_status_view_hide);
        screen.addPreference(statusView);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first. The list is then reopened with type "p"
        // only when the caller set "notifyAll".
        super.onBackPressed();
        if (getIntent().getBooleanExtra("notifyAll", false))
            startActivity(new Intent(this, CustomChats.class).putExtra("type", "p"));
    }
}
