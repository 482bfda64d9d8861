/*
 * Deferred task that shows the feedback popup again only while popupShowing is still true, so a
 * popup dismissed in the meantime stays hidden.
 */
package com.NorviLin;

final class DeleteAccountFeedbackRunnable implements Runnable
{
	private final DeleteAccountFeedback feedback;

	DeleteAccountFeedbackRunnable(DeleteAccountFeedback feedback)
	{
		this.feedback = feedback;
	}

	public final void run()
	{
		DeleteAccountFeedback feedback;

		feedback = this.feedback;
		if (!feedback.popupShowing)
		{
			return;
		}
		else
		{
			feedback.popup.show();
			return;
		}
	}
}
