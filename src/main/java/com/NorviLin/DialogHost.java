/*
 * Contract for screens that show messages, notices and dialog fragments for other components,
 * report whether a dialog is showing and react when one is dismissed.
 */
package com.NorviLin;

import android.support.v4.app.DialogFragment;

public interface DialogHost {

	void showMessage(int id);
	void showMessageWithCount(int id, int count);
	void showFormattedMessage(int id, int count, Object... args);
	void showDialog(DialogFragment dialog);
	@Deprecated
	void showLegacyMessage(String message);
	void showNotice(String message);
	boolean isDialogShowing();

	public abstract void onDialogDismissed();
	
}
