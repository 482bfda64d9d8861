/*
 * Click handler that passes any click to the feedback screen's cancelFeedback and keeps no state
 * of its own.
 */
package com.NorviLin;

import android.view.View;

final class DeleteAccountFeedbackCancelListener implements View.OnClickListener
{
	private final DeleteAccountFeedback feedback;

	DeleteAccountFeedbackCancelListener(DeleteAccountFeedback feedback)
	{
		this.feedback = feedback;
	}

	public final void onClick(View view)
	{
		feedback.cancelFeedback();
	}
}
