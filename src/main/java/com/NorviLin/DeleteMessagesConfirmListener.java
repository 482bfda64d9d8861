/*
 * Confirm-button handler for deleting messages on this device. It closes the dialog and reads the
 * delete-media checkbox, storing that choice as a preference only when it changed. It then deletes
 * the messages through the chat manager's deleter, shows a toast that fits the count and finally
 * notifies the caller.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.locale.StringResources;

import java.util.Collection;

final class DeleteMessagesConfirmListener implements DialogInterface.OnClickListener
{
	private final Activity activity;
	private final int code;
	private final CheckBox deleteMediaBox;
	private final boolean deleteMediaInitial;
	private final AbTestConfig prefs;
	private final ChatManager messageStore;
	private final Collection messages;
	private final MessageWorker toaster;
	private final StringResources resources;
	private final DeleteMessagesDialog.DeleteMessagesCallback callback;

	DeleteMessagesConfirmListener(Activity activity, int code, CheckBox deleteMediaBox, boolean deleteMediaInitial, AbTestConfig prefs, ChatManager messageStore, Collection messages, MessageWorker toaster, StringResources resources, DeleteMessagesDialog.DeleteMessagesCallback callback)
	{
		this.activity = activity;
		this.code = code;
		this.deleteMediaBox = deleteMediaBox;
		this.deleteMediaInitial = deleteMediaInitial;
		this.prefs = prefs;
		this.messageStore = messageStore;
		this.messages = messages;
		this.toaster = toaster;
		this.resources = resources;
		this.callback = callback;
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
		MessageWorker toaster;
		StringResources resources;
		DeleteMessagesDialog.DeleteMessagesCallback callback;
		boolean deleteMedia;

		activity = this.activity;
		code = this.code;
		deleteMediaBox = this.deleteMediaBox;
		deleteMediaInitial = this.deleteMediaInitial;
		prefs = this.prefs;
		messageStore = this.messageStore;
		messages = this.messages;
		toaster = this.toaster;
		resources = this.resources;
		callback = this.callback;
		// The dialog is removed before the deletion starts, so it is already gone when the toast
		// appears.
		ActivityDialogs.removeDialog(activity, code);
		// The checkbox is null when the dialog offered no media option, and that counts as not
		// deleting media.
		if (deleteMediaBox != null && deleteMediaBox.isChecked())
		{
			deleteMedia = true;
		}
		else
		{
			deleteMedia = false;
		}
		// Writing only on change keeps the stored default stable. For example, an initial value of
		// true with the box unchecked stores false, which the next dialog starts with.
		if (deleteMedia != deleteMediaInitial)
		{
			prefs.edit().putBoolean("pref_delete_media", deleteMedia).apply();
		}
		messageStore.messageDeleter.deleteMessages(messages, deleteMedia, true);
		// A single message gets a fixed string. Otherwise the plural resource formats the count,
		// so 3 messages give the plural form with 3 inserted.
		if (messages.size() == 1)
		{
			toaster.showToast(R.string.message_deleted, 0);
		}
		else
		{
			toaster.showToast(resources.getQuantityString(R.plurals.messages_deleted, messages.size(), new Object[]{Integer.valueOf(messages.size())}), 0);
		}
		// The callback runs last, after the delete request and the toast.
		callback.onConfirmed();
	}
}
