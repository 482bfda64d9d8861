/*
 * Stores the status audience in AbTestConfig's shared preferences: the mode as an int and each
 * mode's list as one comma-joined string. getRecipients combines the stored mode and list with the
 * contact store to give the raw jids a status is sent to.
 */
package com.NorviLin;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Who sees the user's status updates: mode 0 my contacts, 1 my contacts except the list, 2 only
 * the list. Each of modes 1 and 2 keeps its own list of jids.
 */
public final class StatusPrivacyStore {
    private static volatile StatusPrivacyStore instance;
    private final SharedPreferences preferences;

    private StatusPrivacyStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static StatusPrivacyStore getInstance() {
        if (instance == null) {
            synchronized (StatusPrivacyStore.class) {
                if (instance == null) {
                    instance = new StatusPrivacyStore(AbTestConfig.getInstance().preferences);
                }
            }
        }
        return instance;
    }

    public int getMode() {
        return preferences.getInt("status_distribution", 0);
    }

    public List<String> getList(int mode) {
        String jids = preferences.getString("status_list_" + mode, "");
        // The empty check matters, because splitting "" gives one empty entry rather than an empty
        // list; "a,b" gives [a, b].
        return jids.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(jids.split(",")));
    }

    /** Sets the mode; a non-null list replaces that mode's list. */
    public void update_status_privacy(int mode, List<String> jids) {
        SharedPreferences.Editor editor = preferences.edit().putInt("status_distribution", mode);
        if (jids != null) {
            // An empty list is stored as "", which getList reads back as an empty list.
            editor.putString("status_list_" + mode, TextUtils.join(",", jids));
        }
        editor.apply();
    }

    public void setList(int mode, List<String> jids) {
        update_status_privacy(mode, jids);
    }

    /** The raw jids a status goes to: the address-book contacts who use the app, all of them, all but the list, or those on the list (mode 0, 1, 2). */
    public List<String> getRecipients() {
        int mode = getMode();
        List<String> list = getList(mode);
        List<ChatEntry2> contacts = new ArrayList<>();
        ContactStore.getInstance().fillContacts(contacts);
        List<String> recipients = new ArrayList<>();
        for (ChatEntry2 contact : contacts) {
            // Contacts without a contactId are skipped. For mode 1 a contact passes when it is not
            // on the list (false == false), for mode 2 when it is (true == true); mode 0 takes
            // every contact and never consults the list.
            if (contact.contactId != null && (mode == 0 || list.contains(contact.rawJid) == (mode == 2))) {
                recipients.add(contact.rawJid);
            }
        }
        return recipients;
    }
}
