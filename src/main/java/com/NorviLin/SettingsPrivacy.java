/*
 * Shows and stores the account's privacy choices, kept as ints and a boolean in AbTestConfig's
 * shared preferences. onPrivacySettingsReceived writes the server's name-to-value map into those
 * keys, and onCreate reads the same keys back into one read-only text view, so the screen shows
 * whatever the last stored list said. Both sides rely on VALUES, whose index is the stored int.
 */
package com.NorviLin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.messaging.ConnectionSession;
import com.lanvedor.util.Log;

import java.util.Arrays;
import java.util.Map;

/**
 * The privacy settings. The server's list names who sees the last seen ("last"), the status and
 * the profile photo ("profile"): "all" (0), "contacts" (1) or "none" (2); "readreceipts" "none"
 * turns read receipts off.
 */
public final class SettingsPrivacy extends DialogToastActivity {
    /**
     * The order is the stored encoding: a stored 1 is shown as "contacts", and an incoming "none"
     * is stored as 2.
     */
    private static final String[] VALUES = {"all", "contacts", "none"};

    /** Shows who sees the last seen, profile photo and status, and whether read receipts are sent. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_privacy);
        SharedPreferences p = AbTestConfig.getInstance().preferences;
        TextView text = new TextView(this);
        // Sixteen density-independent pixels converted to pixels and truncated; at density 2.5
        // that is 40.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        // Missing keys read as 0, shown as "all", and read receipts default to on.
        text.setText("last seen: " + VALUES[p.getInt("privacy_last_seen", 0)] + "\nprofile photo: " + VALUES[p.getInt("privacy_profile_photo", 0)]
                + "\nstatus: " + VALUES[p.getInt("privacy_status", 0)] + "\nread receipts: " + (p.getBoolean("read_receipts_enabled", true) ? "on" : "off"));
        setContentView(text);
    }

    public static void onPrivacySettingsReceived(MessageWorker mainHandler, ConnectionSession session, ConnectionHandler.ChatStates chatStates,
                                                 AbTestConfig settings, Map<String, String> privacy) {
        SharedPreferences.Editor editor = settings.edit();
        for (Map.Entry<String, String> entry : privacy.entrySet()) {
            String name = entry.getKey();
            if ("readreceipts".equals(name)) {
                editor.putBoolean("read_receipts_enabled", !"none".equals(entry.getValue()));
            } else if ("last".equals(name) || "status".equals(name) || "profile".equals(name)) {
                // An unknown value gives -1, which Math.max stores as 0 ("all"); keys other than
                // the four handled are ignored.
                int value = Arrays.asList(VALUES).indexOf(entry.getValue());
                editor.putInt("last".equals(name) ? "privacy_last_seen" : "profile".equals(name) ? "privacy_profile_photo" : "privacy_status", Math.max(value, 0));
            }
        }
        editor.apply();
        Log.i("settings-privacy/received " + privacy);
    }
}
