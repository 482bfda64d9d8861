package com.NorviLin;

import android.view.View;

/**
 * Forwards a click to the details handler together with the clicked view and its position.
 */
final class PositionClickListener implements View.OnClickListener {
    private final MessageDetailsActivity.MessageDetailsHandler owner;
    private final View view;
    private final int position;

    PositionClickListener(MessageDetailsActivity.MessageDetailsHandler owner, View view, int position) {
        this.owner = owner;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Passes the view captured at construction, not the view argument of onClick, so the
        // handler gets the view and position bound when the listener was created.
        owner.onPositionClick(this.view, position);
    }
}
