/*
 * Calls-list settings screen inflated from res/xml calls. While resumed it listens to the shared
 * preferences and sets GB.isrestart when a key for the calls background, row colours, text sizes,
 * divider or icon colour changes.
 */
package com.gb.atnfas.CodesOther.PreferenceScreen.Chats;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.NorviLin.WaPreferenceActivity;
import com.gb.atnfas.GB;

public class calls extends WaPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GB.setStyle(this);
        super.onCreate(savedInstanceState);
        GB.SetShared(getPreferenceManager());


        // Resolved by name at run time; getIdentifier yields 0 if no res/xml calls exists, and
        // inflation then fails.
        addPreferencesFromResource(getResources().getIdentifier("calls","xml",getPackageName()));

        GB.SetShared(getPreferenceManager());

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the listener is attached only while this
        // screen is in the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        // Matching is exact and case-sensitive. Any key not listed here, even one belonging to
        // another screen, leaves GB.isrestart untouched.
        if(key.equals("calls_background_gd_bg_color_picker")|| key.equals("calls_background_gd_bg_color_picker")|| key.equals("calls_bg_size_check")|| key.equals("calls_bg_size_picker")
                || key.equals("call_out_color_picker")|| key.equals("call_inc_color_picker")|| key.equals("call_inmm_color_picker")|| key.equals("call_count_color_picker")
                ||key.equals("color_bg_call_picker") ||key.equals("color_div_call_picker") ||key.equals("hide_div_call_check") ||key.equals("color_name_call_picker")
                ||key.equals("size_name_call_picker") ||key.equals("color_date_call_picker") ||key.equals("size_date_call_picker") ||key.equals("color_icon_call_picker")

                ) {

            GB.isrestart=true;


        }


    }




}
