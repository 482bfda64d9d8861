package com.NorviLin;

import android.support.v7.widget.av;

/**
 * Clears the popup flag when the popup closes, so later runs skip it.
 */
final class DeleteAccountFeedbackDismissListener implements av.a_2
{
	private final DeleteAccountFeedback feedback;

	DeleteAccountFeedbackDismissListener(DeleteAccountFeedback feedback)
	{
		this.feedback = feedback;
	}

	public final void a()
	{
		feedback.popupShowing = false;
	}
}
