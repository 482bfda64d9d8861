/*
 * On a preference click, builds a market: details URI from the donationKey string resource and
 * opens it through Utils.openUrl.
 */
package com.lanvedor.plus;

import android.content.ActivityNotFoundException;
import android.preference.Preference;
import android.widget.Toast;

import com.NorviLin.R;

/** Opens the store page of the donation key app. */
final class DonateListener implements Preference.OnPreferenceClickListener {

    final Utils utils;

    DonateListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        try {
            Utils.openUrl(utils, "market://details?id=" + utils.getString(R.string.donationKey));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(utils, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
