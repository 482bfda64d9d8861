/*
 * Handles the banner's dismiss click. It records the dismissal in the fragment's preferences and
 * then hides the banner view.
 */
package com.NorviLin;

import android.view.View;

final class StatusesHideClickListener
implements View.OnClickListener {
    private final StatusesFragment fragment;

    StatusesHideClickListener(StatusesFragment statusesFragment) {
        this.fragment = statusesFragment;
    }

    @Override
    public final void onClick(View view) {
        StatusesFragment fragment = this.fragment;
        // The dismissal is stored first, so it is kept even though the view is hidden just after.
        fragment.preferences.setBannerDismissed();
        // GONE, so the banner takes no layout space.
        fragment.bannerView.setVisibility(View.GONE);
    }
}
