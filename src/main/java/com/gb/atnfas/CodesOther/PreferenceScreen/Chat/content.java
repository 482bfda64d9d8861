/*
 * Menu screen inflated from res/xml chat_content. onCreate binds this activity as click listener
 * on four entries, and onPreferenceClick maps the clicked key to the settings activity it opens:
 * chat_header, chat, chat_transparent or Pics.
 */
package com.gb.atnfas.CodesOther.PreferenceScreen.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.NorviLin.WaPreferenceActivity;
import com.gb.atnfas.GB;

public class content extends WaPreferenceActivity implements Preference.OnPreferenceClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GB.setStyle(this);
        super.onCreate(savedInstanceState);
        GB.SetShared(getPreferenceManager());


        addPreferencesFromResource(getResources().getIdentifier("chat_content","xml",getPackageName()));

        GB.SetShared(getPreferenceManager());
        // Each key must exist in chat_content.xml. findPreference returns null for a missing key,
        // and the chained call then throws during onCreate.
        findPreference("chat_header").setOnPreferenceClickListener(this);
        findPreference("chat").setOnPreferenceClickListener(this);
        findPreference("chat_transparent").setOnPreferenceClickListener(this);
        findPreference("pics").setOnPreferenceClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // These are separate ifs rather than else-if, but the four keys differ, so each click
        // starts at most one activity. For example, a tap on "pics" starts Pics.
        if (preference.getKey().equals("chat_header")) {
            Intent s = new Intent(this, chat_header.class);
            startActivity(s);

        }

        if (preference.getKey().equals("chat")) {
            Intent s = new Intent(this, chat.class);
            startActivity(s);

        }
        if (preference.getKey().equals("chat_transparent")) {
            Intent s = new Intent(this, chat_transparent.class);
            startActivity(s);

        }
        if (preference.getKey().equals("pics")) {
            Intent s = new Intent(this, Pics.class);
            startActivity(s);

        }
        // Returning false reports the click as not consumed, so the framework's default click
        // handling still runs after the launch.
        return false;
    }






}
