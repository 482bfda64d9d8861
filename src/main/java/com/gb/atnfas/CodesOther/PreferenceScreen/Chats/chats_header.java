/*
 * Settings screen for the chat-list header, inflated from res/xml chats_header. While resumed it
 * watches its SharedPreferences and sets GB.isrestart when a header key changes: new-chat and
 * internet icon visibility, slider, header background and gradient, tab indicator, page titles,
 * badges, or showing the own name.
 */
package com.gb.atnfas.CodesOther.PreferenceScreen.Chats;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.NorviLin.WaPreferenceActivity;
import com.gb.atnfas.GB;

public class chats_header extends WaPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GB.setStyle(this);
        super.onCreate(savedInstanceState);
        GB.SetShared(getPreferenceManager());


        // getIdentifier yields 0 if no res/xml chats_header is packaged, and inflation then fails.
        addPreferencesFromResource(getResources().getIdentifier("chats_header","xml",getPackageName()));

        GB.SetShared(getPreferenceManager());

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached here and detached in onPause, so only edits made while this
        // screen is in front are checked.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        // typing_color_chats_picker and is_recording_color_picker are also checked by chats.
        // Whichever of the two screens is resumed sets the flag when they change.
        if(key.equals("hide_new_chat_icon_check")
                ||key.equals("hide_internet_icon_check")||key.equals("sliderbg_check")||key.equals("chats_header_background_picker")

                ||key.equals("chats_header_background_check") ||key.equals("chats_header_background_gd_bg_color_picker")||key.equals("chats_header_background_gd_bg_mode")

                ||key.equals("sliderbg_picker") ||key.equals("typing_color_chats_picker")
                ||key.equals("is_recording_color_picker")||key.equals("tabindicator_color_picker")||key.equals("chats_show_my_name_check")

                ||key.equals("chats_header_background_picker")||key.equals("chats_header_icons_color_picker")

                ||key.equals("pagetitle_picker")||key.equals("pagetitle_sel_picker")||key.equals("msg_badge_picker")||key.equals("title_badgebg_picker")
                ) {

            // Set only to true. Unlisted keys leave the flag unchanged.
            GB.isrestart=true;


        }


    }




}
