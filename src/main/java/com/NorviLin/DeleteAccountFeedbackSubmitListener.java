/*
 * Click handler that passes any click to the feedback screen's submitFeedback and keeps no state
 * of its own.
 */
package com.NorviLin;

import android.view.View;

final class DeleteAccountFeedbackSubmitListener implements View.OnClickListener
{
	private final DeleteAccountFeedback feedback;

	DeleteAccountFeedbackSubmitListener(DeleteAccountFeedback feedback)
	{
		this.feedback = feedback;
	}

	public final void onClick(View view)
	{
		feedback.submitFeedback();
	}
}
