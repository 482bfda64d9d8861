/*
 * Forwards a tap on a participant photo to Utils.openChat with the stored identifier.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.view.View;

/** A group participant's photo in a chat opens that participant's chat. */
final class PhotoClickListener implements View.OnClickListener {

    final Context context;
    /**
     * Passed unchanged to Utils.openChat; it is fixed when the listener is made for each row.
     */
    final String jid;

    PhotoClickListener(Context context, String jid) {
        this.context = context;
        this.jid = jid;
    }

    @Override
    public final void onClick(View view) {
        Utils.openChat(context, jid);
    }
}
