/*
 * Delete-for-everyone handler for the delete-messages dialog. It follows the local delete path:
 * remove the dialog, then read the delete-media choice and store it if it changed. It then revokes
 * the messages through the chat manager instead of deleting them only on this device. After the
 * callback it may show dialog 19, depending on a flag fixed when the dialog was built.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.NorviLin.core.AbTestConfig;

import java.util.Collection;

final class DeleteMessagesRevokeListener implements DialogInterface.OnClickListener
{
	private final Activity activity;
	private final int code;
	private final CheckBox deleteMediaBox;
	private final boolean deleteMediaInitial;
	private final AbTestConfig prefs;
	private final ChatManager messageStore;
	private final Collection messages;
	private final DeleteMessagesDialog.DeleteMessagesCallback callback;
	private final boolean showNux;

	DeleteMessagesRevokeListener(Activity activity, int code, CheckBox deleteMediaBox, boolean deleteMediaInitial, AbTestConfig prefs, ChatManager messageStore, Collection messages, DeleteMessagesDialog.DeleteMessagesCallback callback, boolean showNux)
	{
		this.activity = activity;
		this.code = code;
		this.deleteMediaBox = deleteMediaBox;
		this.deleteMediaInitial = deleteMediaInitial;
		this.prefs = prefs;
		this.messageStore = messageStore;
		this.messages = messages;
		this.callback = callback;
		this.showNux = showNux;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		Activity activity;
		int code;
		CheckBox deleteMediaBox;
		boolean deleteMediaInitial;
		AbTestConfig prefs;
		ChatManager messageStore;
		Collection messages;
		DeleteMessagesDialog.DeleteMessagesCallback callback;
		boolean showNux;
		boolean deleteMedia;

		activity = this.activity;
		code = this.code;
		deleteMediaBox = this.deleteMediaBox;
		deleteMediaInitial = this.deleteMediaInitial;
		prefs = this.prefs;
		messageStore = this.messageStore;
		messages = this.messages;
		callback = this.callback;
		showNux = this.showNux;
		ActivityDialogs.removeDialog(activity, code);
		// A null checkbox, used when no media file existed, means media is kept.
		if (deleteMediaBox != null && deleteMediaBox.isChecked())
		{
			deleteMedia = true;
		}
		else
		{
			deleteMedia = false;
		}
		// Same preference rule as the local delete: the choice is stored only when it differs from
		// the checkbox's starting value.
		if (deleteMedia != deleteMediaInitial)
		{
			prefs.edit().putBoolean("pref_delete_media", deleteMedia).apply();
		}
		// The delete-media choice is passed with the revoke, so media handling follows the
		// checkbox here too.
		messageStore.revokeMessages(messages, deleteMedia);
		callback.onConfirmed();
		// Dialog 19 opens only after the callback, and only when the unrevokable check passed and
		// pref_revoke_nux was true when the dialog was built.
		if (showNux)
		{
			ActivityDialogs.showDialog(activity, 19);
		}
	}
}
