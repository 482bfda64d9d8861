package com.lanvedor.filter;

import android.view.ViewTreeObserver;

/** Lays the filter sheet out again once, after the next layout pass. */
public final class FilterController$4 implements ViewTreeObserver.OnGlobalLayoutListener {
    private final FilterController controller;

    public FilterController$4(FilterController controller) {
        this.controller = controller;
    }

    @Override
    public void onGlobalLayout() {
        this.controller.containerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.controller.updateLayout();
    }
}
