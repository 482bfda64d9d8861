/*
 * Cancel handler for the delete-statuses dialog, run on the back key or an outside touch. It
 * removes dialog 13, the code this dialog's confirm and cancel listeners share.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.DialogInterface;

final class DeleteStatusesDismissListener implements DialogInterface.OnCancelListener
{
	private final Activity activity;
	private final int code;
    DeleteStatusesDismissListener(Activity activity)
    {
        this.activity = activity;
        this.code = 13;
    }
    public final void onCancel(DialogInterface dialog)
    {
        Activity activity;
        int code;

        activity = this.activity;
        code = this.code;
        ActivityDialogs.removeDialog(activity, code);
    }
}
