/*
 * Positive-button handler for the delete-account confirmation. It removes dialog 2 from that
 * activity through ActivityDialogs, whatever button index arrives.
 */
package com.NorviLin;

import android.content.DialogInterface;

final class DeleteAccountConfirmationPositiveListener implements DialogInterface.OnClickListener
{
	private final DeleteAccountConfirmation confirmation;

	DeleteAccountConfirmationPositiveListener(DeleteAccountConfirmation confirmation)
	{
		this.confirmation = confirmation;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		ActivityDialogs.removeDialog(confirmation, 2);
	}
}
