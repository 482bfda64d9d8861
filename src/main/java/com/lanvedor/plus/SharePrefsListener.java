/*
 * Builds a send intent through Utils.setLOGIntent, adds a text body and opens a chooser titled
 * from a string resource.
 */
package com.lanvedor.plus;

import android.content.Intent;
import android.preference.Preference;

import com.NorviLin.R;

/** Sends the saved settings file with the version and settings summary, for a bug report. */
final class SharePrefsListener implements Preference.OnPreferenceClickListener {

    final Utils utils;

    SharePrefsListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // setLOGIntent fills in the intent before the body is added.
        Intent send = Utils.setLOGIntent(utils, new Intent(Intent.ACTION_SEND).setType("text/xml"));
        // The body joins three lines: the version ID, the settings log and the app settings log.
        send.putExtra(Intent.EXTRA_TEXT, Utils.getVersionStringID(utils) + "\n" + Utils.getPrefsLog(utils) + "\n" + Utils.getAppPrefsLog(utils));
        utils.startActivity(Intent.createChooser(send, utils.getString(R.string.plus_share_settings)));
        return true;
    }
}
