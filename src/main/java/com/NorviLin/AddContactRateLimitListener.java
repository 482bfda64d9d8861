/*
 * Click handler that, on any click, has the add-contact activity show the message that the phone
 * number check is rate limited.
 */
package com.NorviLin;

import android.view.View;

final class AddContactRateLimitListener implements View.OnClickListener
{
	private final AddContactActivity addContactActivity;

	AddContactRateLimitListener(AddContactActivity addContactActivity)
	{
		this.addContactActivity = addContactActivity;
	}

	public final void onClick(View view)
	{
		addContactActivity.showMessage(R.string.check_phone_number_rate_limited);
	}
}
