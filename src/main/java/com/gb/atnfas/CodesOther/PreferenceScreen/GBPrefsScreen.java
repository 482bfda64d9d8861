/*
 * Loads a preference screen from the XML resource named after the running subclass, binds it to
 * the mod preferences, and marks a restart as needed when a value changes. The change listener is
 * added in onResume and removed in onPause, so only changes made while the screen is in front set
 * the flag.
 */
package com.gb.atnfas.CodesOther.PreferenceScreen;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.NorviLin.WaPreferenceActivity;
import com.gb.atnfas.GB;

/**
 * A mod settings screen whose XML carries the class's own name (e.g. "chats_online"); like the
 * other GB screens it writes the mod preferences, and any change there needs a restart to show.
 */
public class GBPrefsScreen extends WaPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate builds the window, or it has no effect on
        // this screen.
        GB.setStyle(this);
        super.onCreate(savedInstanceState);
        // This must come before addPreferencesFromResource so that the inflated preferences read
        // and write the mod file rather than the default preferences.
        GB.SetShared(getPreferenceManager());
        // The lookup uses the simple class name, so a subclass such as chats_online needs only a
        // matching XML resource and no code of its own.
        addPreferencesFromResource(getResources().getIdentifier(getClass().getSimpleName(), "xml", getPackageName()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key sets the flag, and nothing in this class clears it.
        GB.isrestart = true;
    }
}
