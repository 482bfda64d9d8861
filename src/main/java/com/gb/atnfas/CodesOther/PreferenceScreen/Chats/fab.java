/*
 * Floating-button settings screen inflated from res/xml fab. While resumed it is registered on its
 * SharedPreferences, and onSharedPreferenceChanged sets GB.isrestart for a key list. The list
 * starts with button type, size, gravity, visibility and colour keys. It continues with a block of
 * chat-list keys that chats also checks. Any other key is ignored.
 */
package com.gb.atnfas.CodesOther.PreferenceScreen.Chats;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.NorviLin.WaPreferenceActivity;
import com.gb.atnfas.GB;

public class fab extends WaPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GB.setStyle(this);
        super.onCreate(savedInstanceState);
        GB.SetShared(getPreferenceManager());


        // getIdentifier returns 0 when no res/xml fab resource is packaged, and inflation then
        // fails.
        addPreferencesFromResource(getResources().getIdentifier("fab","xml",getPackageName()));

        GB.SetShared(getPreferenceManager());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener lives only between onResume and onPause. Changes to these keys made while
        // another screen is in front are judged by that screen's own list.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        // The keys up to floatingbtn_bg_color_picker concern the button. From
        // status_read_color2_picker through chats_status_online_text_size_picker, the names repeat
        // entries in chats. So a change to, for example, chats_date_color_picker sets the flag
        // whether fab or chats is resumed.
        if(key.equals("gb_fab_type")||key.equals("fab_style_size")||key.equals("fab_style_gravity")||key.equals("chats_hide_fab1_check")||key.equals("chats_hide_fab2_check")
                ||key.equals("chats_hide_fab3_check")||key.equals("hide_floatingbtn_check")||key.equals("floatingbtn_pencil_color_picker")||key.equals("floatingbtn_pencil_color_check")
                ||key.equals("floatingbtn_bg_color_check")||key.equals("floatingbtn_bg_color_picker") ||key.equals("status_read_color2_picker")||key.equals("chats_bg_odd_color_picker")
                ||key.equals("chats_contacts_names_color_picker")||key.equals("conversations_contacts_names_size_picker")
                ||key.equals("chats_date_color_picker")||key.equals("conversations_date_size_picker")
                ||key.equals("chats_msg_color_picker")||key.equals("chats_unread_msg_bg_color_picker")||key.equals("conversations_msg_size_picker")
                ||key.equals("chats_date_pending_color_picker")||key.equals("chats_from_color_picker")
                ||key.equals("chats_row_divider_picker")||key.equals("chats_hide_divider_check")

                ||key.equals("chats_mute_icon_color_picker")||key.equals("chats_cam_icon_color_picker")||key.equals("chats_video_icon_color_picker")
                ||key.equals("chats_audio_icon_color_picker")||key.equals("chats_mic_icon_color_picker")||key.equals("chats_mic_play_icon_color_picker")
                ||key.equals("chats_Location_icon_color_picker")

                ||key.equals("status_chats")

                ||key.equals("chats_status_online_text_color_picker")||key.equals("chats_status_online_text_size_picker")
                ) {

            // Only ever assigned true. Non-matching keys leave the existing value.
            GB.isrestart=true;


        }


    }




}
