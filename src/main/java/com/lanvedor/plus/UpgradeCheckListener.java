/*
 * Starts the update check only when Utils reports a connection, otherwise shows one toast with
 * both failure messages.
 */
package com.lanvedor.plus;

import android.preference.Preference;
import android.widget.Toast;

import com.NorviLin.R;

final class UpgradeCheckListener implements Preference.OnPreferenceClickListener {

    final Utils utils;

    UpgradeCheckListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Any value above 0 counts as connected; 0 or below shows the toast instead.
        if (utils.getConnectionType() > 0) {
            // Creating the manager reads the server base, and a() starts the check.
            new WVersionManager(utils).a();
        } else {
            Toast.makeText(utils, utils.getString(R.string.plus_update_check_failed) + "\n"
                    + utils.getString(R.string.plus_check_connection), Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
