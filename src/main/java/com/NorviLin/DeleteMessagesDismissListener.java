/*
 * Cancel handler that removes the dialog stored under the given code when the delete-messages
 * dialog is cancelled without a button press.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.DialogInterface;

final class DeleteMessagesDismissListener implements DialogInterface.OnCancelListener
{
	private final Activity activity;
	private final int code;

	DeleteMessagesDismissListener(Activity activity, int code)
	{
		this.activity = activity;
		this.code = code;
	}

	public final void onCancel(DialogInterface dialog)
	{
		ActivityDialogs.removeDialog(activity, code);
	}
}
