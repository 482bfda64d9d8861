/*
 * Forwards touches on the reply screen to its touch handler, with the entry view, except while the
 * popup is showing. It always returns false, so the event is never consumed and normal view
 * handling still runs.
 */
package com.NorviLin;

import android.view.MotionEvent;
import android.view.View;

final class MessageReplyTouchListener implements View.OnTouchListener {
    private final MessageReplyActivity activity;

    MessageReplyTouchListener(MessageReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        MessageReplyActivity activity = this.activity;
        if (activity.popup.isShowing()) {
            return false;
        }

        activity.touchHandler.handleTouch(activity.entryView, event, false);
        return false;
    }
}
