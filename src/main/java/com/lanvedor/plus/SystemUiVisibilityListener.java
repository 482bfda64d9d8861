/*
 * Listens for system bar visibility changes and acts only when the themes immersive setting is on.
 * It pads the list while the navigation bar shows and posts ImmersiveModeRunnable after 3000 ms to
 * hide the bars again.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * In immersive mode, keeps the list's last rows clear of the navigation bar while it shows over
 * the content, and hides the bars again a few seconds after they came back.
 */
final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final CustomizedListView activity;
    /**
     * Height in pixels added at the bottom of the list while the bar overlaps it.
     */
    final int navBarHeight;

    SystemUiVisibilityListener(CustomizedListView activity, int navBarHeight) {
        this.activity = activity;
        this.navBarHeight = navBarHeight;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // The setting is read on every change, so turning it off takes effect at once without
        // removing the listener.
        if (!activity.getSharedPreferences("com.NorviLin_themesprefs", Context.MODE_PRIVATE).getBoolean("themes_immersive_mode_key", false)) {
            return;
        }
        // A clear HIDE_NAVIGATION flag means the navigation bar is showing.
        boolean navShown = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
        if (activity.themeList != null) {
            // The padding is removed again once the bar hides, so the last rows reach the bottom.
            activity.themeList.setPadding(0, 0, 0, navShown ? navBarHeight : 0);
        }
        if (navShown) {
            // The Handler posts to the thread that delivers this callback; each appearance posts a
            // new delayed hide.
            new Handler().postDelayed(new ImmersiveModeRunnable(activity), 3000);
        }
    }
}
