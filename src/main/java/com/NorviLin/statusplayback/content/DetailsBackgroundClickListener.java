package com.NorviLin.statusplayback.content;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

/** A tap on the dimmed background closes the viewers panel. */
final class DetailsBackgroundClickListener implements View.OnClickListener {
    private final StatusMediaContent content;

    DetailsBackgroundClickListener(StatusMediaContent content) {
        this.content = content;
    }

    @Override
    public void onClick(View view) {
        content.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
