/*
 * Handles a choice in the sort dialog: it saves the row index, confirms it with a toast and makes
 * the activity reload its theme list.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/** A sort order picked in the sort dialog: saved, then the list reloaded (orders 1-4 need the counted list). */
final class SortOptionListener implements DialogInterface.OnClickListener {
    final Context context;
    final CustomizedListView activity;
    /**
     * The dialog's labels in row order, used to name the chosen order in the toast.
     */
    final String[] items;

    SortOptionListener(Context context, CustomizedListView activity, String[] items) {
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Saved before loadThemes so the reload reads the new order.
        CustomizedListView.putThemesIntPref(context, "themes_sort_order", which);
        dialog.dismiss();
        // items must match the dialog's rows, since which indexes into it.
        Toast.makeText(context, items[which], Toast.LENGTH_SHORT).show();
        activity.loadThemes();
    }
}
