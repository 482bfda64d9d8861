/*
 * Opens the change-number flow from the account settings screen by starting ChangeNumberOverview,
 * with that screen as both the intent context and the launcher.
 */
package com.NorviLin;

import android.content.Intent;
import android.preference.Preference;

import com.NorviLin.registration.ChangeNumberOverview;

final class AccountChangeNumberListener
implements Preference.OnPreferenceClickListener {
    private final SettingsAccount accountSettings;

    AccountChangeNumberListener(SettingsAccount accountSettings) {
        this.accountSettings = accountSettings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.accountSettings.startActivity(new Intent(this.accountSettings, ChangeNumberOverview.class));
        // Returning true reports the click as handled.
        return true;
    }
}
