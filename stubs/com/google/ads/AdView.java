// Stand-in for the old AdMob banner view (com.google.ads, not rebuilt): an empty view that loads and shows nothing
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    /**
     * The size and ad unit id are ignored; AdMob's view uses them to request a banner.
     */
    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        setVisibility(GONE);
    }

    public void loadAd(AdRequest request) {
    }
}
