/*
 * A Runnable that sets the banner container's visibility on the CustomizedListView it was built
 * with. It requests an ad only when it shows the banner. The three flags are fixed when it is
 * built.
 */
package com.lanvedor.plus;

import android.view.View;

import com.google.ads.AdRequest;

/** Shows the banner (adMode > 0) for unlicensed, unregistered installs, and hides it otherwise. */
final class AdBannerRunnable implements Runnable {
    final CustomizedListView activity;
    final int adMode;
    final boolean notAuthentic;
    final boolean notRegistered;

    AdBannerRunnable(CustomizedListView activity, int adMode, boolean notAuthentic, boolean notRegistered) {
        this.activity = activity;
        this.adMode = adMode;
        this.notAuthentic = notAuthentic;
        this.notRegistered = notRegistered;
    }

    @Override
    public void run() {
        // If either view is absent (null), nothing changes and no ad is requested.
        if (activity.adView == null || activity.adContainer == null) {
            return;
        }
        // All three conditions must hold, so an adMode of 0 or below hides the container even for
        // an unregistered install.
        boolean show = adMode > 0 && notAuthentic && notRegistered;
        activity.adContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            activity.adView.loadAd(new AdRequest());
        }
    }
}
