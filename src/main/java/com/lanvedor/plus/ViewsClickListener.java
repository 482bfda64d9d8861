/*
 * Switches the saved display choice between 1 and 2 and redraws the adapter's rows.
 */
package com.lanvedor.plus;

import android.view.View;

/** Switches the counter shown on each theme between total downloads (1) and views today (2). */
final class ViewsClickListener implements View.OnClickListener {
    final ThemeListAdapter owner;

    ViewsClickListener(ThemeListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int shown = CustomizedListView.getThemesIntPref(owner.activity, "themes_show_downloads");
        // Any value other than 1, including an unset one, becomes 1.
        CustomizedListView.putThemesIntPref(owner.activity, "themes_show_downloads", shown == 1 ? 2 : 1);
        // Redraws the visible rows so each one shows the other counter.
        owner.notifyDataSetChanged();
    }
}
