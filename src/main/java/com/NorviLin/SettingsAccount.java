package com.NorviLin;

import android.os.Bundle;

/** The account settings: privacy, security, two-step verification, change number, account report, delete account. */
public class SettingsAccount extends WaPreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_account);
        addPreferencesFromResource(R.xml.preferences_account);
        findPreference("privacy").setOnPreferenceClickListener(new AccountPrivacyListener(this));
        findPreference("security").setOnPreferenceClickListener(new AccountSecurityListener(this));
        findPreference("two_step_verification").setOnPreferenceClickListener(new AccountTwoFactorListener(this));
        findPreference("change_number").setOnPreferenceClickListener(new AccountChangeNumberListener(this));
        findPreference("gdpr_report").setOnPreferenceClickListener(new AccountGdprListener(this));
        findPreference("delete_account").setOnPreferenceClickListener(new AccountDeleteListener(this));
        if (!AppConfig.gdprReport) {
            // the server's gdpr_report property offers the account report
            getPreferenceScreen().removePreference(findPreference("gdpr_report"));
        }
    }
}
