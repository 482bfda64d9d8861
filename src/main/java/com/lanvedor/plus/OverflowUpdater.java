/*
 * Finds every view in the window whose content description contains the given text and tints the
 * image views among them. It is a Runnable so it can be posted after the menu views exist.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/** Tints the overflow menu buttons (found by their description) with the colour of key's picker. */
final class OverflowUpdater implements Runnable {

    final ViewGroup decor;
    final String description;
    final Activity activity;
    final String key;

    OverflowUpdater(ViewGroup decor, String description, Activity activity, String key) {
        this.decor = decor;
        this.description = description;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void run() {
        ArrayList<View> found = new ArrayList<View>();
        // Matching is by content description, and the platform treats it as a case-insensitive
        // containment test, so several buttons can match.
        decor.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The colour key is derived from the switch key: "x_check" becomes "x_picker", and a key
        // without "_check" is used unchanged.
        int color = Utils.getIntColorfromKey(activity, key.replace("_check", "_picker"));
        for (View view : found) {
            // Only image views take a colour filter; other matches are skipped.
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }
}
