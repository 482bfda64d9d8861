/*
 * Confirm handler for deleting status updates. It removes dialog 13, revokes every selected status
 * with media deletion turned on, shows a toast that fits the count and then tells the caller
 * through the statuses callback.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.DialogInterface;

import com.NorviLin.core.locale.StringResources;

import java.util.Collection;

final class DeleteStatusesConfirmListener implements DialogInterface.OnClickListener
{
	private final Activity activity;
	private final int code;
	private final ChatManager messageStore;
	private final Collection messages;
	private final MessageWorker toaster;
	private final StringResources resources;
	private final DeleteStatusesDialog.DeleteStatusesCallback callback;
    DeleteStatusesConfirmListener(Activity activity, ChatManager messageStore, Collection messages, MessageWorker toaster, StringResources resources, DeleteStatusesDialog.DeleteStatusesCallback statusesCallback)
    {
        this.activity = activity;
        // The code is fixed at 13 so it matches the cancel and dismiss listeners of the same
        // dialog.
        this.code = 13;
        this.messageStore = messageStore;
        this.messages = messages;
        this.toaster = toaster;
        this.resources = resources;
        this.callback = statusesCallback;
    }
    public final void onClick(DialogInterface dialog, int which)
    {
        Activity activity;
        int code;
        ChatManager messageStore;
        Collection messages;
        MessageWorker toaster;
        StringResources resources;
        DeleteStatusesDialog.DeleteStatusesCallback callback;

        activity = this.activity;
        code = this.code;
        messageStore = this.messageStore;
        messages = this.messages;
        toaster = this.toaster;
        resources = this.resources;
        callback = this.callback;
        ActivityDialogs.removeDialog(activity, code);
        // Statuses are revoked rather than deleted only on this device. Media deletion is always
        // requested because this dialog offers no checkbox.
        messageStore.revokeMessages(messages, true);
        // A single status uses a fixed string; 5 statuses format the plural form with 5 inserted.
        if (messages.size() == 1)
        {
            toaster.showToast(R.string.status_deleted, 0);
        }
        else
        {
            toaster.showToast(resources.getQuantityString(R.plurals.statuses_deleted, messages.size(), new Object[]{Integer.valueOf(messages.size())}), 0);
        }
        // The callback runs after the revoke request and the toast, and only on this confirm path.
        callback.onConfirmed();
    }
}
