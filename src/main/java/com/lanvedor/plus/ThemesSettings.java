/*
 * Preference screen for the theme chooser's options, loaded from XML into a separate preferences
 * file.
 */
package com.lanvedor.plus;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.NorviLin.R;

/** The theme chooser's own settings, kept in the themes preferences file. */
public class ThemesSettings extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loading the rows; otherwise the rows would read and write the default
        // preferences file.
        getPreferenceManager().setSharedPreferencesName("com.NorviLin_themesprefs");
        addPreferencesFromResource(R.xml.plus_themes_settings);
    }
}
