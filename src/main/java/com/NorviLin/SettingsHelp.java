package com.NorviLin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanvedor.fieldstats.FieldStats;
import com.lanvedor.util.Log;

/** Help: the FAQ and the terms in the browser, contacting support, and About. Dialogs 123 (FAQ) and 102 (terms): no browser. */
public class SettingsHelp extends WaPreferenceActivity {
    final FieldStats eventLogger = FieldStats.getInstance();
    private final SupportLinks supportLinks = SupportLinks.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_help);
        addPreferencesFromResource(R.xml.preferences_help);
        findPreference("faq").setOnPreferenceClickListener(new HelpPreferenceCListener(this));
        findPreference("contact_us").setOnPreferenceClickListener(new HelpPreferenceBListener(this));
        findPreference("terms_and_privacy_policy").setOnPreferenceClickListener(new HelpPreferenceAListener(this));
        findPreference("about").setOnPreferenceClickListener(new HelpAboutListener(this));
    }

    boolean openFaq() {
        return view(supportLinks.getSupportUri("faq", null), 123);
    }

    boolean openContactUs() {
        startActivity(new Intent(this, DescribeProblemActivity.class));
        return true;
    }

    boolean openTermsAndPrivacy() {
        return view(supportLinks.getSupportUri("legal", null), 102);
    }

    private boolean view(Uri uri, int noBrowserDialog) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.w("settings-help/no-browser " + uri);
            ActivityDialogs.showDialog(this, noBrowserDialog);
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 123 || id == 102) {
            return new AlertDialog.Builder(this).setMessage(R.string.no_browser)
                    .setPositiveButton(R.string.ok, id == 123 ? new HelpAction123Listener(this) : new HelpAction102Listener(this)).create();
        }
        return super.onCreateDialog(id);
    }
}
