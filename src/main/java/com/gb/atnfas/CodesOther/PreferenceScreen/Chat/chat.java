/*
 * Settings screen inflated from the res/xml resource named chat. While it is in the foreground it
 * listens to its shared preferences and sets the static flag GB.isrestart when one of a fixed set
 * of wallpaper, icon-colour, bubble-colour or bubble-style keys changes.
 */
package com.gb.atnfas.CodesOther.PreferenceScreen.Chat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.NorviLin.WaPreferenceActivity;
import com.gb.atnfas.GB;

public class chat extends WaPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public Preference emoji_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GB.setStyle(this);
        super.onCreate(savedInstanceState);
        GB.SetShared(getPreferenceManager());


        // getIdentifier looks the resource up by name at run time and returns 0 when no res/xml
        // file called chat is packaged, in which case inflation fails.
        addPreferencesFromResource(getResources().getIdentifier("chat","xml",getPackageName()));

        GB.SetShared(getPreferenceManager());

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so edits are only observed while this screen is
        // resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        // These settings only take effect after the app restarts
        if(key.equals("custom_wallpaper_check")||key.equals("mic_circle_mod_picker")||key.equals("mic_icon_color_picker")|| key.equals("camera_icon_color_picker")|| key.equals("emoji_icon_color_picker")|| key.equals("send_icon_color_picker")||key.equals("grey_bubble_color_check")||key.equals("green_bubble_color_check")||key.equals("bubble_style") ) {

            // The flag is only ever set to true here. A change to any unlisted key leaves it as it
            // was.
            GB.isrestart=true;


        }


    }




}
