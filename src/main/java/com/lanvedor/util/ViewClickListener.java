/*
 * Debounces clicks, then passes each accepted click down a chain of overridable hooks.
 */
package com.lanvedor.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click arriving within DEBOUNCE_MS of the last one
 * handled. Subclasses override onViewClick or one of its aliases (onClicked, onViewClicked).
 */
public abstract class ViewClickListener implements View.OnClickListener {
    static final long DEBOUNCE_MS = 1000L;
    private long lastClickTime;

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // Zero means no click has been handled yet. Ignored clicks do not move the window: after a
        // click handled at 5000 ms, one at 5600 is dropped and one at 6100 is handled.
        if (lastClickTime != 0L && now - lastClickTime < DEBOUNCE_MS) {
            return;
        }
        lastClickTime = now;
        onViewClick(view);
    }

    /**
     * Overriding any hook without calling super ends the chain there.
     */
    public void onViewClick(View view) {
        onClicked(view);
    }

    public void onClicked(View view) {
        onViewClicked(view);
    }

    public void onViewClicked(View view) {
    }
}
