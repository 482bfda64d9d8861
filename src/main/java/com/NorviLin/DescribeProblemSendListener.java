/*
 * Click handler that passes every click to the activity's sendReport, whichever view fired.
 */
package com.NorviLin;

import android.view.View;

final class DescribeProblemSendListener implements View.OnClickListener
{
	private final DescribeProblemActivity activity;

	DescribeProblemSendListener(DescribeProblemActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		activity.sendReport();
	}
}
