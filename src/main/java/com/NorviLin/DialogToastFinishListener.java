/*
 * Click handler that finishes the owning toast-dialog activity on any click.
 */
package com.NorviLin;

import android.view.View;

final class DialogToastFinishListener implements View.OnClickListener
{
	private final DialogToastActivity activity;

	DialogToastFinishListener(DialogToastActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		activity.finish();
	}
}
