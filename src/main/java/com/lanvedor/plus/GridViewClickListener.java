/*
 * Starts ImageGridActivity for a result from the Utils screen, so the grid's reply arrives in that
 * activity's onActivityResult.
 */
package com.lanvedor.plus;

import android.content.Intent;
import android.preference.Preference;

/** Opens the wallpaper grid; its result (request 6384, extra "wp") comes back to Utils. */
final class GridViewClickListener implements Preference.OnPreferenceClickListener {

    final Utils utils;

    GridViewClickListener(Utils utils) {
        this.utils = utils;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        utils.startActivityForResult(new Intent(utils, ImageGridActivity.class), 6384);
        return true;
    }
}
