/*
 * Click handler that passes any click to the confirmation activity's confirmDeleteAccount,
 * whichever view was clicked.
 */
package com.NorviLin;

import android.view.View;

final class DeleteAccountConfirmationClickListener implements View.OnClickListener
{
	private final DeleteAccountConfirmation confirmation;

	DeleteAccountConfirmationClickListener(DeleteAccountConfirmation confirmation)
	{
		this.confirmation = confirmation;
	}

	public final void onClick(View view)
	{
		confirmation.confirmDeleteAccount();
	}
}
