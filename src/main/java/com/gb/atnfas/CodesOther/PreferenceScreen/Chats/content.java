/*
 * Menu screen inflated from res/xml content that links to the chat-list settings activities.
 * onCreate registers this activity as click listener on eight keys. onPreferenceClick compares the
 * clicked key against each and starts the matching activity: chats_header, chats, calls, contact,
 * chats_online, chats_transparent, fab or starred_messages.
 */
package com.gb.atnfas.CodesOther.PreferenceScreen.Chats;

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


        addPreferencesFromResource(getResources().getIdentifier("content","xml",getPackageName()));

        GB.SetShared(getPreferenceManager());
        // Every key here must exist in content.xml. findPreference returns null for an absent key,
        // and the chained setOnPreferenceClickListener call then throws in onCreate.
        findPreference("chats_header").setOnPreferenceClickListener(this);
        findPreference("chats").setOnPreferenceClickListener(this);
        findPreference("calls").setOnPreferenceClickListener(this);
        findPreference("contact").setOnPreferenceClickListener(this);
        findPreference("chats_online").setOnPreferenceClickListener(this);
        findPreference("chats_transparent").setOnPreferenceClickListener(this);
        findPreference("floatingbtn_mods").setOnPreferenceClickListener(this);
        findPreference("starred_message").setOnPreferenceClickListener(this);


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

        // Independent ifs with distinct keys, so a click starts at most one activity. A click on a
        // key that is not listed starts nothing and still returns false.
        if (preference.getKey().equals("chats_header")) {
            Intent s = new Intent(this, chats_header.class);
            startActivity(s);

        }

        if (preference.getKey().equals("chats")) {
            Intent s = new Intent(this, chats.class);
            startActivity(s);

        }
        if (preference.getKey().equals("calls")) {
            Intent s = new Intent(this, calls.class);
            startActivity(s);

        }
        if (preference.getKey().equals("contact")) {
            Intent s = new Intent(this, contact.class);
            startActivity(s);

        }
        if (preference.getKey().equals("chats_online")) {
            Intent s = new Intent(this, chats_online.class);
            startActivity(s);

        }
        if (preference.getKey().equals("chats_transparent")) {
            Intent s = new Intent(this, chats_transparent.class);
            startActivity(s);

        }

        // The key does not match the class name here: a tap on "floatingbtn_mods" opens fab.
        if (preference.getKey().equals("floatingbtn_mods")) {
            Intent s = new Intent(this, fab.class);
            startActivity(s);

        }

        // The key is singular while the class is plural: "starred_message" opens starred_messages.
        if (preference.getKey().equals("starred_message")) {
            Intent s = new Intent(this, starred_messages.class);
            startActivity(s);

        }
        // Returning false leaves the click unconsumed, so the framework's default handling for the
        // preference still runs after startActivity.
        return false;
    }






}
