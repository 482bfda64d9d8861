/*
 * Settings screen for the message viewer, inflated from res/xml view_messages. onCreate reads two
 * intent extras. While resumed, changes to view_messages_* keys set the local prefsChanged field.
 * Back navigation starts ViewMessages again with the stored target value and closes this screen.
 */
package com.gb.atnfas.CodesOther.PreferenceScreen.Chats;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.NorviLin.WaPreferenceActivity;
import com.gb.atnfas.GB;
import com.gb.atnfas.ViewMessages;

public class view_messages extends WaPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Derived in onCreate from the "back" extra. Nothing in this class reads it afterwards.
     */
    boolean backEnabled = false;
    /**
     * Starts false for each new instance and is only ever set to true, by
     * onSharedPreferenceChanged.
     */
    boolean prefsChanged = false;
    /**
     * Replaced in onCreate by the "s" extra, which is null if the extra is absent, so the initial
     * "error" survives only until then.
     */
    String targetKey = "error";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        GB.setStyle(this);
        super.onCreate(savedInstanceState);
        GB.SetShared(getPreferenceManager());


        addPreferencesFromResource(getResources().getIdentifier("view_messages","xml",getPackageName()));

        GB.SetShared(getPreferenceManager());

        // Stored so onBackPressed can pass it on to ViewMessages.
        targetKey = getIntent().getStringExtra("s");

        // The "back" extra must be present: getStringExtra returns null when it is missing, and
        // equals is called on the result. The value "y" gives true, and any other string gives
        // false.
        if (getIntent().getStringExtra("back").equals("y")) backEnabled = true;
        else backEnabled = false;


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


        // Each view_messages setting is listed as a check and picker pair. For example, toggling
        // view_messages_bg_check or picking view_messages_bg_picker both set the field.
        if (key.equals("view_messages_bg_header_picker") || key.equals("view_messages_bg_header_check")
                || key.equals("view_messages_icon_color_picker") || key.equals("view_messages_icon_color_check")
                || key.equals("view_messages_messages_count_picker") || key.equals("view_messages_messages_count_check")
                || key.equals("view_messages_bg_picker") || key.equals("view_messages_bg_check")
                || key.equals("view_messages_msg_color_picker") || key.equals("view_messages_msg_color_check")
                || key.equals("view_messages_bg_bubble_picker") || key.equals("view_messages_bg_bubble_check")
                || key.equals("view_messages_date_color_picker") || key.equals("view_messages_date_color_check")
                || key.equals("view_messages_divider_picker") || key.equals("view_messages_divider_check")) {

            prefsChanged = true;


        }


    }


    // Reopen the message viewer with the same extra it was started from
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The value read from extra "s" is forwarded under the key "i". A screen started with
        // s="abc" reopens the viewer with i="abc".
        Intent intent = new Intent(this, ViewMessages.class);
        intent.putExtra("i", targetKey);
        startActivity(intent);
        // Ends this settings screen after the viewer is launched.
        finish();


    }


}
