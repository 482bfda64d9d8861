/*
 * Handles a tap on a link row in the settings screen: empty URL opens the code dialog, otherwise
 * the URL opens only when a network is available.
 */
package com.lanvedor.plus;

import android.preference.Preference;
import android.widget.Toast;

import com.NorviLin.R;

/**
 * A link row: opens its URL when there is a network, and a row without a URL asks for a code.
 */
final class PreferenceClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The settings activity, used as the context for the dialog, the toast and the strings.
     */
    final Utils utils;
    final String title;
    final String url;

    PreferenceClickListener(Utils utils, String title, String url) {
        this.utils = utils;
        this.title = title;
        this.url = url;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Only an empty string selects the code dialog; the row must be given a non-null url.
        if (url.length() == 0) {
            Utils.showInputDialog(utils);
        } else if (Utils.isNetworkAvailable(utils)) {
            Utils.openUrl(utils, url);
        } else {
            // The toast names the row so the message says which link failed.
            Toast.makeText(utils, title + ": " + utils.getString(R.string.plus_check_connection), Toast.LENGTH_LONG).show();
        }
        // Returning true tells the preference framework the click was handled.
        return true;
    }
}
