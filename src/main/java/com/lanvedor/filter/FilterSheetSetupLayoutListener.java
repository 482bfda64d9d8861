/*
 * Calls updateLayout on the controller once, after the container next completes a global layout.
 */
package com.lanvedor.filter;

import android.view.ViewTreeObserver;

/** Lays the filter sheet out again once, after the next layout pass. */
public final class FilterSheetSetupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final FilterController controller;

    public FilterSheetSetupLayoutListener(FilterController controller) {
        this.controller = controller;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself before the update keeps this a one-shot listener on later layout passes.
        this.controller.containerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.controller.updateLayout();
    }
}
