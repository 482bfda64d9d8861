/*
 * Click listener bound to one position at construction. Each click passes that fixed position to
 * the activity's onPositionClick, ignoring the view.
 */
package com.NorviLin;

import android.view.View;

final class PositionClickListener2 implements View.OnClickListener {
    private final MessageReplyActivity activity;
    private final int position;

    PositionClickListener2(MessageReplyActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        activity.onPositionClick(position);
    }
}
