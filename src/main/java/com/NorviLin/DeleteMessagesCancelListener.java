/*
 * Dialog button handler that removes the dialog stored under the given code from the activity. The
 * clicked button index is ignored.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.DialogInterface;

final class DeleteMessagesCancelListener implements DialogInterface.OnClickListener
{
	private final Activity activity;
	private final int code;

	DeleteMessagesCancelListener(Activity activity, int code)
	{
		this.activity = activity;
		this.code = code;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		ActivityDialogs.removeDialog(activity, code);
	}
}
