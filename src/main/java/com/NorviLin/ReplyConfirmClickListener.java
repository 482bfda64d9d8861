/*
 * Dialog button listener that unblocks the captured chat entry's jid through the activity's block
 * list, then dismisses dialog 106 and then calls the activity's onUnblocked.
 */
package com.NorviLin;

import android.content.DialogInterface;

import com.NorviLin.data.ChatEntry2;
import com.lanvedor.util.Preconditions;

final class ReplyConfirmClickListener implements DialogInterface.OnClickListener {
    private final MessageReplyActivity activity;
    private final ChatEntry2 message;

    ReplyConfirmClickListener(MessageReplyActivity activity, ChatEntry2 message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MessageReplyActivity activity = this.activity;
        ChatEntry2 chatEntry2 = this.message;

        activity.blockList.setBlocked(activity, false, Preconditions.checkNotNull(chatEntry2.jid));
        // Runs only after the block list call returns, so onUnblocked comes after the unblock
        // request has been made.
        ActivityDialogs.dismissDialog(activity, 106);
        activity.onUnblocked();
    }
}
