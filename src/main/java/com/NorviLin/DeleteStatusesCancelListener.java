/*
 * Cancel-button handler for the delete-statuses dialog. It always removes dialog 13, a code fixed
 * in the constructor rather than passed in, so it matches the confirm and dismiss listeners.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.DialogInterface;

final class DeleteStatusesCancelListener implements DialogInterface.OnClickListener
{
	private final Activity activity;
	private final int code;
    DeleteStatusesCancelListener(Activity activity)
    {
        this.activity = activity;
        this.code = 13;
    }
    public final void onClick(DialogInterface dialog, int which)
    {
        Activity activity;
        int code;

        activity = this.activity;
        code = this.code;
        ActivityDialogs.removeDialog(activity, code);
    }
}
