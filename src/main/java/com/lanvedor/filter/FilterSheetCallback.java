/*
 * Feeds the sheet's state changes into the controller's controlsEnabled flag.
 */
package com.lanvedor.filter;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

/** Enables the page's controls only while the filter sheet is collapsed. */
public final class FilterSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    private final FilterController controller;

    public FilterSheetCallback(FilterController controller) {
        this.controller = controller;
    }

    @Override
    public void onStateChanged(View bottomSheet, int state) {
        // Expanded, dragging and settling all count as not collapsed, so controls also stay off
        // during a drag.
        this.controller.controlsEnabled = state == BottomSheetBehavior.STATE_COLLAPSED;
    }

    /**
     * This override is required because the callback class declares onSlide abstract; slide
     * offsets are not used.
     */
    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
