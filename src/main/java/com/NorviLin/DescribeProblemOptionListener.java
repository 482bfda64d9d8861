/*
 * Click handler bound to one option value when it is built. Each click passes that same value to
 * the activity's selectOption.
 */
package com.NorviLin;

import android.view.View;

final class DescribeProblemOptionListener implements View.OnClickListener
{
	private final DescribeProblemActivity activity;
	private final int option;

	DescribeProblemOptionListener(DescribeProblemActivity activity, int option)
	{
		this.activity = activity;
		this.option = option;
	}

	public final void onClick(View view)
	{
		activity.selectOption(option);
	}
}
