/*
 * Dialog button handler that dismisses the message dialog fragment it was built with, whatever
 * button index the click reports.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class MessageDialogDismissListener implements DialogInterface.OnClickListener
{
	private final DialogToastActivity.MessageDialogFragment fragment;

	MessageDialogDismissListener(DialogToastActivity.MessageDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		fragment.dismiss();
	}
}
