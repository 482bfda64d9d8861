/*
 * Click listener that forwards every click, whatever the view, to onReplyClick of the activity it
 * was built with.
 */
package com.NorviLin;

import android.view.View;

final class MessageReplyClickListener implements View.OnClickListener {
    private final MessageReplyActivity activity;

    MessageReplyClickListener(MessageReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onReplyClick();
    }
}
