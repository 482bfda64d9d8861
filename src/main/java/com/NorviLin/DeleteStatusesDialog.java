/*
 * Builds a cancelable confirmation dialog for deleting status updates, with a prompt that fits the
 * count, a delete button and a cancel button. Unlike message deletion it has no media checkbox and
 * no revoke choice. The confirm, cancel and dismiss listeners all use the fixed dialog code 13.
 */
package com.NorviLin;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;

import com.NorviLin.core.locale.StringResources;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.emoji.EmojiSpanner;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Log;

import java.util.Collection;

public final class DeleteStatusesDialog {
    public static Dialog createDialog(
            final Activity activity,
            final MessageWorker messageWorker,
            EmojiDrawableCache emojiDrawableCache,
            final ChatManager messageStore,
            StringResources strings,
            final Collection<Message2> messages,
            final DeleteStatusesCallback callback) {
        // A null or empty list yields no dialog, so callers must check for null.
        if (messages == null || messages.isEmpty()) {
            Log.e("dialog/delete no statuses");
            return null;
        }
        int count = messages.size();
        String message;
        if (count == 1) {
            message = strings.getString(R.string.delete_status_confirmation);
        } else {
            message = strings.getQuantityString(R.plurals.delete_status_confirmation_multiple, count, new Object[]{Integer.valueOf(count)});
        }

        final Activity finalActivity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(finalActivity);
        // The back key or an outside touch goes through the dismiss listener, which removes dialog
        // 13 just as cancel does.
        builder.setCancelable(true).setMessage(EmojiSpanner.replaceEmojisWithContext(message, finalActivity.getBaseContext(), emojiDrawableCache)).setPositiveButton(strings.getString(R.string.delete), new DeleteStatusesConfirmListener(finalActivity, messageStore, messages, messageWorker, strings, callback))
                .setNegativeButton(strings.getString(R.string.cancel), new DeleteStatusesCancelListener(finalActivity)).setOnCancelListener(new DeleteStatusesDismissListener(finalActivity));
        return builder.create();
    }

    /**
     * Called only after the user confirms deletion, never on cancel.
     */
    public interface DeleteStatusesCallback {
        void onConfirmed();
    }
}
