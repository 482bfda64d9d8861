package com.NorviLin.statusplayback;

import android.view.ViewTreeObserver;

final class MyStatusesActivity$StatusViewHolder$1 implements ViewTreeObserver.OnPreDrawListener {
    final MyStatusesActivity.StatusViewHolder holder;
    final boolean animate;

    MyStatusesActivity$StatusViewHolder$1(MyStatusesActivity.StatusViewHolder holder, boolean animate) {
        this.holder = holder;
        this.animate = animate;
    }

    @Override
    public final boolean onPreDraw() {
        // Removes itself so the checked state is applied only once.
        holder.statusView.getViewTreeObserver().removeOnPreDrawListener(this);
        holder.statusView.setChecked(animate, true);
        // Returning false cancels this frame, so the first frame drawn already shows the new
        // state.
        return false;
    }
}
