/*
 * Dismisses the dialog and, when finish was set and the context is an Activity, finishes that
 * activity as well.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/** OK on the mod notice; with finish set, the screen behind it closes too. */
final class DialogClickListener implements DialogInterface.OnClickListener {

    final boolean finish;
    final Context context;

    DialogClickListener(boolean finish, Context context) {
        this.finish = finish;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Because of the instanceof check, a context that is not an Activity only dismisses, even
        // with finish set.
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
