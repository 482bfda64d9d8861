/*
 * A screen listing the chats that have a per-chat setting turned on. The "type" extra picks the
 * mode: "p" for privacy, "n" for notifications, and any other value "a" for media auto-download.
 * Each mode reads its own preferences file. The list is built by scanning every key in that file
 * for one that holds "true". Tapping a row strips the key's prefix to get the chat id. It then
 * opens that chat's settings screen and finishes this one. For "p" and "a", a menu item passes the
 * prefs to GB.disableAllCustomChats.
 */
package com.gb.atnfas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.SettingsJidNotificationActivity;
import com.NorviLin.jid.JidResolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomChats extends DialogToastActivity implements MethodPrivacy {
    ListView listView;
    /**
     * Static flag set true in onCreate and false after back is pressed.
     */
    public static boolean t = false;
    public static String[] name_tabs = {"Privacy", "Notifications"};
    String type;
    SharedPreferences prefs;
    CustomPrivacyView adapter;
    int checkIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GB.getID("privacy_listview", "layout", CustomChats.this));
        t = true;
        Intent intent = getIntent();
        // "p" and "n" map to themselves; any other value of the extra gives "a".
        if (intent.hasExtra("type")) {
            if (intent.getStringExtra("type").equals("p")) {
                type = "p";
            } else if (intent.getStringExtra("type").equals("n")) {
                type = "n";
            } else {
                type = "a";
            }
        }
        listView = (ListView) findViewById(GB.getID("gb_listview", "id", CustomChats.this));

            // When this flag is set, the title is tinted with the color stored under the same key.
            if (GB.getBool(CustomChats.this, "chats_header_icons_color_picker")) {
                SpannableString s = new SpannableString(getString(GB.launcher_app_name));
                s.setSpan(new ForegroundColorSpan(GB.getIntfromKey(CustomChats.this, "chats_header_icons_color_picker")), 0, s.length(), 0);
                getSupportActionBar().setTitle(s);
            } else {
                getSupportActionBar().setTitle(getString(GB.launcher_app_name));
            }
        GB.ActionBarColor(CustomChats.this, getSupportActionBar());
        GB.StatusNavColorContacts(getWindow(), 223);
        // The preferences file is chosen only after type is known; the getters below read from it.
        if (type.equals("p")) {
            prefs = getSharedPreferences("GBMods_Privacy", MODE_PRIVATE);
        } else if (type.equals("n")) {
            prefs = getSharedPreferences("custom_notify", MODE_PRIVATE);
        } else {
            prefs = getSharedPreferences("GBMods_DownloadManager", MODE_PRIVATE);
        }
        String[] array = new String[getPrivacyEntries().size()];
        for (int i = 0; i < array.length; i++)
            array[i] = getPrivacyEntries().get(i).key;
        // The adapter gets the entry list as it stands now; it is not rebuilt while this screen is
        // open.
        adapter = new CustomPrivacyView(this, getVisibleEntries());
        listView.setAdapter(adapter);
        GB.ColorBackContacts(listView);
        // The hint toast appears only when the caller asked for it and nothing is listed.
        if ((intent.hasExtra("toast")) && (getVisibleEntries().size() == 0))
            if (GB.getLanguage()) {
                GB.ShowToast("لم تقم بتخصيص اي محادثة بعد!", CustomChats.this);
            } else {
                if (type.equals("p")) {
                    GB.ShowToast("Enable Custom Privacy for any Conatct and it will show up here", CustomChats.this);
                } else if (type.equals("n")) {
                    GB.ShowToast("Enable Custom Notifactions for any Conatct and it will show up here", CustomChats.this);
                } else {
                    GB.ShowToast("Enable Custom Media Auto-Download for any Conatct and it will show up here", CustomChats.this);
                }
            }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                if (type.equals("p")) {
                    if (GB.IsGB.equals("GB")) {
                        // The clicked position indexes a freshly rebuilt privacy list, so it
                        // matches the row only if the map iterates in the same order as when the
                        // adapter was filled. For example, key "use_privacy_jid_X" gives the id
                        // "X".
                        String privacyJid = getPrivacyEntries().get(position).key.replace("use_privacy_jid_", "");
                        GB.object_jid = JidResolver.getInstance().resolve(privacyJid);
                        Intent privacyIntent = new Intent(CustomChats.this, GBPrivacy.class);
                        privacyIntent.putExtra("notifyAll", true);
                        privacyIntent.putExtra("jid", privacyJid);
                        startActivity(privacyIntent);
                        CustomChats.this.finish();
                    }
                    return;
                } else if (type.equals("n")) {
                    if (GB.IsGB.equals("GB")) {
                        String notifyJid = getNotifyEntries().get(position).key.replace("jid_use_custom_", "");
                        JidResolver.getInstance();
                        GB.object_jid = JidResolver.getInstance().resolve(notifyJid);
                        Intent notifyIntent = new Intent(CustomChats.this, SettingsJidNotificationActivity.class);
                        notifyIntent.putExtra("jid", notifyJid);
                        // The request code depends on the entry at checkIndex, not on the clicked
                        // row: 12 if that key contains "net", otherwise 16.
                        final String firstNotifyKey = getNotifyEntries().get(checkIndex).key;
                        if (firstNotifyKey.contains("net")) {
                            startActivityForResult(notifyIntent, 12);
                        } else {
                            startActivityForResult(notifyIntent, 16);
                        }
                        CustomChats.this.finish();
                    }
                    return;
                } else if (GB.IsGB.equals("GB")) {
                    // The download file uses the same "use_privacy_jid_" key prefix as the privacy
                    // file.
                    String downloadJid = getPrivacyEntries().get(position).key.replace("use_privacy_jid_", "");
                    GB.object_jid = JidResolver.getInstance().resolve(downloadJid);
                    Intent downloadIntent = new Intent(CustomChats.this, DownloadManager.class);
                    downloadIntent.putExtra("notifyAll", true);
                    downloadIntent.putExtra("jid", downloadJid);
                    startActivity(downloadIntent);
                    CustomChats.this.finish();


                    return;
                }
            }
        });

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        if ((type.equals("p")) || (type.equals("a"))) {
            getMenuInflater().inflate(GB.getID("custom_chats", "menu", CustomChats.this), menu);
            // With nothing listed, the first menu item is disabled.
            if (getVisibleEntries().size() == 0)
                menu.getItem(0).setEnabled(false);
            return true;
        } else {
            return true;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The disable-all action applies only to the privacy and download modes, and only for that
        // menu id.
        if (((type.equals("p")) || (type.equals("a"))) && (itemId == GB.getID("disable_all_customchats", "id", CustomChats.this)))
            GB.disableAllCustomChats(prefs, CustomChats.this);
        Log.d("GBMods", "onOptionsItemSelected() called with: item = [" + item + "]");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public List<data> getPrivacyEntries() {
        // Walks every stored key and keeps those that contain "use_privacy_jid" and whose value
        // prints as "true". A stored Boolean true qualifies, and so does the string "true". The
        // list order follows the map's iteration.
        Map<String, ?> entries = prefs.getAll();
        Iterator<? extends Map.Entry<String, ?>> iter = entries.entrySet().iterator();
        List<data> privacyEntries = new ArrayList<>();
        while (iter.hasNext()) {
            Map.Entry<String, ?> entry = iter.next();
            data privacyToggle = new data();
            privacyToggle.key = entry.getKey();
            privacyToggle.value = entry.getValue().toString();
            if (privacyToggle.key.contains("use_privacy_jid")) {
                if (privacyToggle.value.equals("true"))
                    privacyEntries.add(privacyToggle);
            }
        }
        return privacyEntries;
    }

    @Override
    public List<data> getNotifyEntries() {
        Map<String, ?> entries = prefs.getAll();
        Iterator<? extends Map.Entry<String, ?>> iter = entries.entrySet().iterator();
        List<data> privacyEntries = new ArrayList<>();
        while (iter.hasNext()) {
            Map.Entry<String, ?> entry = iter.next();
            data privacyToggle = new data();
            privacyToggle.key = entry.getKey();
            privacyToggle.value = entry.getValue().toString();
            // Same filter as getPrivacyEntries, but on keys containing "jid_use_custom".
            if (privacyToggle.key.contains("jid_use_custom")) {
                if (privacyToggle.value.equals("true"))
                    privacyEntries.add(privacyToggle);
            }
        }
        return privacyEntries;
    }

    @Override
    public List<data> getVisibleEntries() {
        // The download mode uses the privacy key filter; only "n" uses the notification filter.
        if ((type.equals("p")) || (type.equals("a"))) {
            return getPrivacyEntries();
        } else {
            return getNotifyEntries();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the flag is cleared after the screen has begun
        // finishing.
        t = false;
    }
}
