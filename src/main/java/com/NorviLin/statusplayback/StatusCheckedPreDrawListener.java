package com.NorviLin.statusplayback;

import android.view.ViewTreeObserver;

/**
 * A one-shot pre-draw listener: on the first pre-draw pass it unregisters itself and calls
 * setChecked on the holder's statusView with the stored flag and true. It returns false to cancel
 * that frame, so the new state appears in the next draw.
 */
final class StatusCheckedPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final MyStatusesActivity.StatusViewHolder holder;
    final boolean animate;

    StatusCheckedPreDrawListener(MyStatusesActivity.StatusViewHolder holder, boolean animate) {
        this.holder = holder;
        this.animate = animate;
    }

    @Override
    public final boolean onPreDraw() {
        holder.statusView.getViewTreeObserver().removeOnPreDrawListener(this);
        holder.statusView.setChecked(animate, true);
        return false;
    }
}
