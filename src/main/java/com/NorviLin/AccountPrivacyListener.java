/*
 * Starts SettingsPrivacy from the account settings screen when its preference is clicked, using
 * that screen as both intent context and launcher, and reports the click handled.
 */
package com.NorviLin;

import android.content.Intent;
import android.preference.Preference;

final class AccountPrivacyListener
implements Preference.OnPreferenceClickListener {
    private final SettingsAccount accountSettings;

    AccountPrivacyListener(SettingsAccount accountSettings) {
        this.accountSettings = accountSettings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.accountSettings.startActivity(new Intent(this.accountSettings, SettingsPrivacy.class));
        return true;
    }
}
