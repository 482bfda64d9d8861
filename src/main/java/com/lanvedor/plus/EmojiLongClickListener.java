/*
 * Delegates to Utils.deleteRecentDialog with its activity. Returning true consumes the long press,
 * so no normal click follows it.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.view.View;

/** A long press on the emoji button offers to clear the recent emoji. */
final class EmojiLongClickListener implements View.OnLongClickListener {

    final Activity activity;

    EmojiLongClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        Utils.deleteRecentDialog(activity);
        return true;
    }
}
