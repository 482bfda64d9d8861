/*
 * Settings screen inflated from res/xml starred_messages. While resumed it listens to its
 * SharedPreferences and sets GB.isrestart when one of a list of contacts_* keys changes. The list
 * is the same as the one contact checks.
 */
package com.gb.atnfas.CodesOther.PreferenceScreen.Chats;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.NorviLin.WaPreferenceActivity;
import com.gb.atnfas.GB;

public class starred_messages extends WaPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GB.setStyle(this);
        super.onCreate(savedInstanceState);
        GB.SetShared(getPreferenceManager());


        // getIdentifier yields 0 if no res/xml starred_messages exists, and the screen then cannot
        // be inflated.
        addPreferencesFromResource(getResources().getIdentifier("starred_messages","xml",getPackageName()));



    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so only changes made while this screen is in the
        // foreground reach the listener.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {



        // The key list matches contact's word for word. Any starred-message key that is not in
        // this list leaves the flag unchanged.
        if(key.equals("contacts_status_online_text_color_picker") || key.equals("contacts_status_text_color_picker") || key.equals("contacts_status_chats_check") || key.equals("contacts_background_gd_bg_color_picker") || key.equals("contacts_background_gd_bg_mode") || key.equals("contacts_bg_size_check") || key.equals("contacts_bg_size_picker")
                || key.equals("contacts_names_size_picker") || key.equals("contacts_type_color_picker") || key.equals("contacts_phone_type_size_picker") || key.equals("contacts_status_color_picker") || key.equals("contacts_status_size_picker") || key.equals("contacts_row_divider_picker") || key.equals("contacts_hide_divider_check") || key.equals("contacts_invit_color_picker")


                ) {

            // Set to true only. Nothing in this class clears it.
            GB.isrestart=true;


        }


    }




}
