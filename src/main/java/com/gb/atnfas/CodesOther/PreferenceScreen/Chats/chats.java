/*
 * Chat-list settings screen inflated from res/xml chats. Between onResume and onPause it is
 * registered on the screen's SharedPreferences, and onSharedPreferenceChanged sets GB.isrestart
 * whenever the changed key is one of a long list. That list covers list colours, text sizes, row
 * icons, dividers, background gradient, status text, typing and recording indicators, and the
 * archived-chats footer. Keys that are not listed are ignored.
 */
package com.gb.atnfas.CodesOther.PreferenceScreen.Chats;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.NorviLin.WaPreferenceActivity;
import com.gb.atnfas.GB;

public class chats extends WaPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GB.setStyle(this);
        super.onCreate(savedInstanceState);
        GB.SetShared(getPreferenceManager());


        // getIdentifier returns 0 when no res/xml chats resource is packaged, so this screen
        // depends on that file existing under that exact name.
        addPreferencesFromResource(getResources().getIdentifier("chats","xml",getPackageName()));

        GB.SetShared(getPreferenceManager());

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registering here, not in onCreate, keeps the listener active only while the screen is
        // visible. onPause removes it again.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this removal, the preferences object would keep calling back into a screen that
        // is no longer in front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        // The list mixes check, picker and mode keys. Paired settings list both halves: for
        // typing_color_chats_check and typing_color_chats_picker, toggling the switch and picking
        // a colour each set the flag. Some keys, such as typing_color_chats_picker, also appear in
        // chats_header and fab, so a change to them sets the flag from whichever of those screens
        // is resumed.
        if(key.equals("chats_bc_names_color_picker")||key.equals("statuses_bar_text_picker")
                ||key.equals("statuses_bar_bg_picker")||key.equals("typing_color_chats_check")||key.equals("typing_color_chats_picker")
                ||key.equals("is_recording_color_picker")||key.equals("is_recording_color_check")||key.equals("elapsedtime_check")
                ||key.equals("chats_contact_icon_color_picker")
                ||key.equals("chats_msg2_color_picker")||key.equals("chats_contacts_group_names_color_picker")||key.equals("missed_call_icon_bg_chats_picker")

                ||key.equals("chats_background_gd_bg_color_picker")||key.equals("chats_background_gd_bg_mode")
                ||key.equals("chats_hide_archived_chats_footer_check")||key.equals("conversations_bg_size_check")||key.equals("conversations_bg_size_picker")

                ||key.equals("chats_status_text_color_picker")||key.equals("status_chats_check")

                ||key.equals("status_color2_picker")||key.equals("status_read_color2_picker")||key.equals("chats_bg_odd_color_picker")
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

            // Only ever set to true in this method. An unlisted key, such as any key outside these
            // names, leaves the current value in place.
            GB.isrestart=true;


        }


    }




}
