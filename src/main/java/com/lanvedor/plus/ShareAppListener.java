/*
 * Opens a share chooser with a plain-text message built from a string resource, the version string
 * and the site address.
 */
package com.lanvedor.plus;

import android.content.Intent;
import android.preference.Preference;

import com.NorviLin.R;

final class ShareAppListener implements Preference.OnPreferenceClickListener {

    final Utils utils;

    ShareAppListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                utils.getString(R.string.plus_share_app_text, utils.getString(R.string.plus_version), "http://www.lanvedor.com/android/"));
        // The chooser is titled with the tapped row's title.
        utils.startActivity(Intent.createChooser(send, preference.getTitle()));
        return true;
    }
}
