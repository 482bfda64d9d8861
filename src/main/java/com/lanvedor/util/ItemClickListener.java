/*
 * Debounces list item clicks: a click within ViewClickListener.DEBOUNCE_MS of the last accepted
 * one is dropped, and the rest go to onItemClicked.
 */
package com.lanvedor.util;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/** A list item click listener with the same debounce as ViewClickListener. */
public abstract class ItemClickListener implements AdapterView.OnItemClickListener {
    private long lastClickTime;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // elapsedRealtime cannot jump when the wall clock is changed, and a lastClickTime of 0
        // means no click has been accepted yet.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0L && now - lastClickTime < ViewClickListener.DEBOUNCE_MS) {
            return;
        }
        lastClickTime = now;
        onItemClicked(view, position);
    }

    public abstract void onItemClicked(View view, int position);
}
