/*
 * Starts SettingsTwoFactorAuthActivity from the account settings screen when its preference is
 * clicked, using that screen as both the intent context and the activity that launches it.
 */
package com.NorviLin;

import android.content.Intent;
import android.preference.Preference;

import com.NorviLin.twofactor.SettingsTwoFactorAuthActivity;

final class AccountTwoFactorListener
implements Preference.OnPreferenceClickListener {
    private final SettingsAccount accountSettings;

    AccountTwoFactorListener(SettingsAccount accountSettings) {
        this.accountSettings = accountSettings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.accountSettings.startActivity(new Intent(this.accountSettings, SettingsTwoFactorAuthActivity.class));
        // Returning true marks the click as consumed.
        return true;
    }
}
