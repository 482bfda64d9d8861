/*
 * Dialog button handler that carries a delete reason and free-text comments into the
 * delete-account confirmation screen. Both values are captured when the handler is built, so later
 * edits in the form do not change what is sent.
 */
package com.NorviLin;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

final class DeleteAccountConfirmationIntentListener implements DialogInterface.OnClickListener
{
	private final DeleteAccountFeedback.ChangeNumberMessageDialogFragment fragment;
	private final int deleteReason;
	private final String comments;

	DeleteAccountConfirmationIntentListener(DeleteAccountFeedback.ChangeNumberMessageDialogFragment fragment, int deleteReason, String comments)
	{
		this.fragment = fragment;
		this.deleteReason = deleteReason;
		this.comments = comments;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		Fragment fragment;
		int deleteReason;
		String comments;
		Intent intent;

		fragment = this.fragment;
		deleteReason = this.deleteReason;
		comments = this.comments;
		intent = new Intent(fragment.getActivity(), DeleteAccountConfirmation.class);
		// The receiving screen can read these values only under these exact key names.
		intent.putExtra("deleteReason", deleteReason);
		intent.putExtra("additionalComments", comments);
		fragment.startActivity(intent);
	}
}
