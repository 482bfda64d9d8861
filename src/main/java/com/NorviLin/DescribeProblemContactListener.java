/*
 * Click handler that gets the general support URI from the activity's support links and starts an
 * ACTION_VIEW intent on it, so the system picks an app that can open that URI.
 */
package com.NorviLin;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class DescribeProblemContactListener implements View.OnClickListener
{
	private final DescribeProblemActivity activity;

	DescribeProblemContactListener(DescribeProblemActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		DescribeProblemActivity activity;
		Uri contactSupportUri;
		Intent contactSupportIntent;

		activity = this.activity;
		contactSupportUri = activity.supportLinks.getSupportUri("general", null);
		contactSupportIntent = new Intent("android.intent.action.VIEW", contactSupportUri);
		activity.startActivity(contactSupportIntent);
	}
}
