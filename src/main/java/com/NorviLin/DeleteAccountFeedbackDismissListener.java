/*
 * Popup dismiss handler that clears the feedback screen's popupShowing flag, which the deferred
 * re-show task checks before showing the popup.
 */
package com.NorviLin;

import android.support.v7.widget.PopupMenu;

final class DeleteAccountFeedbackDismissListener implements PopupMenu.OnDismissListener
{
	private final DeleteAccountFeedback feedback;

	DeleteAccountFeedbackDismissListener(DeleteAccountFeedback feedback)
	{
		this.feedback = feedback;
	}

	public final void onDismiss(PopupMenu menu)
	{
		feedback.popupShowing = false;
	}
}
