/*
 * Cancel-button handler for the delete dialog without the revoke option. It removes the dialog
 * under the stored code and ignores the button index.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.DialogInterface;

final class DeleteMessagesNoRevokeCancelListener implements DialogInterface.OnClickListener
{
	private final Activity activity;
	private final int code;

	DeleteMessagesNoRevokeCancelListener(Activity activity, int code)
	{
		this.activity = activity;
		this.code = code;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		ActivityDialogs.removeDialog(activity, code);
	}
}
