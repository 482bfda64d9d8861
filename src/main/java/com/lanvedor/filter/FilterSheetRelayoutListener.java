/*
 * Runs updateLayout on the controller after the container's next global layout pass.
 */
package com.lanvedor.filter;

import android.view.ViewTreeObserver;

/** Lays the filter sheet out again once, after the next layout pass. */
public final class FilterSheetRelayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final FilterController controller;

    public FilterSheetRelayoutListener(FilterController controller) {
        this.controller = controller;
    }

    @Override
    public void onGlobalLayout() {
        // The listener unregisters itself first, so later layout passes do not call updateLayout
        // again.
        this.controller.containerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.controller.updateLayout();
    }
}
