/*
 * Dialog button handler that logs the choice and opens the change-number overview screen. That
 * screen is started from the hosting fragment's activity.
 */
package com.NorviLin;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.NorviLin.registration.ChangeNumberOverview;
import com.lanvedor.util.Log;

final class ChangeNumberDialogClickListener implements DialogInterface.OnClickListener
{
	private final DeleteAccountFeedback.ChangeNumberMessageDialogFragment fragment;

	ChangeNumberDialogClickListener(DeleteAccountFeedback.ChangeNumberMessageDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		Fragment fragment;

		fragment = this.fragment;
		Log.i("delete-account-feedback/changenumber");
		// getActivity() returns null once the fragment is detached, so this only works while the
		// fragment is still attached.
		fragment.startActivity(new Intent(fragment.getActivity(), ChangeNumberOverview.class));
	}
}
