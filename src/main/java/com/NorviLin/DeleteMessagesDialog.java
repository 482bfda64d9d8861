/*
 * Builds the confirmation dialog for deleting one or more chat messages. For a single incoming
 * message it picks a prompt that names the sender. It scans the messages to decide whether a
 * delete-media checkbox and a delete-for-everyone button apply, then wires the buttons to the
 * listener classes that delete or revoke. Every listener gets the same dialog code and uses it to
 * remove the dialog when done. The callback runs only after a confirmed delete or revoke, never on
 * cancel.
 */
package com.NorviLin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.emoji.EmojiSpanner;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.DocumentMessage;
import com.NorviLin.protocol.media.ImageMessage;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.VideoMessage2;
import com.NorviLin.protocol.media.VideoMessageBase;
import com.lanvedor.MediaData;
import com.lanvedor.util.FileData;
import com.lanvedor.util.Log;
import com.lanvedor.util.MediaUtils;

import java.util.Collection;

/**
 * Static factory only; it holds no state between dialogs.
 */
public final class DeleteMessagesDialog {

    /**
     * Implemented by the caller to react after the user confirms a delete or a revoke. The cancel
     * paths never call it.
     */
    public interface DeleteMessagesCallback {
        public void onConfirmed();
    }

    /**
     * Returns null for a null or empty message list, so callers must handle a missing dialog. jid
     * may be null, and then a single message always gets the self prompt.
     */
    public static Dialog createDialog(
            final Activity activity,
            final MessageWorker messageWorker,
            Clock clock,
            EmojiDrawableCache emojiDrawableCache,
            final ChatManager messageStore,
            final ContactStore contactStore,
            ContactNames contactNames,
            StringResources strings,
            AbTestConfig abTestConfig,
            final Collection<Message2> messages,
            Jid jid,
            final int code,
            final DeleteMessagesCallback callback) {
        if (messages == null || messages.isEmpty()) {
            Log.e("dialog/delete no messages");
            return null;
        }
        int count = messages.size();
        ChatEntry2 chat = null;
        if (jid != null) {
            // The chat found here is used only to build the single-message prompt below.
            chat = contactStore.getContact(jid);
        }
        String message;
        if (count == 1) {
            Message2 messageFullData = messages.iterator().next();
            // The user's own message, or a message with no known chat, gets the self prompt that
            // names nobody.
            if (messageFullData.key.fromMe || chat == null) {
                message = strings.getString(R.string.delete_confirmation_self);
            } else {
                // The name defaults to empty, so a group message with no sender, or a contact with
                // no display name, still yields a formatted prompt.
                String name = "";
                // In a group the sender is the remote resource, not the chat, so that
                // participant's name is looked up instead.
                if (chat.isGroup()) {
                    if (messageFullData.remoteResource != null) {
                        name = contactNames.getDisplayName(contactStore.getContact(messageFullData.remoteResource));
                    }
                } else if (contactNames.getDisplayName(chat) != null) {
                    name = contactNames.getDisplayName(chat);
                }
                message = strings.getString(R.string.delete_confirmation, new Object[]{name});
            }
        } else {
            // Several messages get a plural prompt; a count of 4 formats the plural form with 4.
            message = strings.getQuantityString(R.plurals.delete_confirmation_multiple, count, new Object[]{Integer.valueOf(count)});
        }
        // Revoke starts enabled only when MediaUtils finds no unrevokable message in the set. The
        // loop below can still turn it off.
        boolean showRevokeOption = !MediaUtils.hasUnrevokableMessage(messages);
        // Taken before the loop narrows showRevokeOption, so it reflects only the unrevokable
        // check and pref_revoke_nux, which defaults to true. The revoke listener uses it to decide
        // whether to show dialog 19.
        final boolean shouldShowRevokeOption = showRevokeOption && abTestConfig.preferences.getBoolean("pref_revoke_nux", true);
        clock.now();
        // Becomes true once any media message in the set still has its file on disk. It decides
        // whether the delete-media checkbox appears.
        boolean exceedsMinElapsedTime = false;
        for (Message2 targetMsg : messages) {
            // Documents count only when their state is not 1. Each listed type is cast to
            // MediaMessage to reach its media data.
            if ((targetMsg instanceof VideoMessage2) || (targetMsg instanceof ImageMessage) || (targetMsg instanceof VideoMessageBase) || ((targetMsg instanceof DocumentMessage) && targetMsg.state != 1)) {
                MediaData mediaData = FileData.getMediaData(((MediaMessage) targetMsg).mediaData);
                // The first file found settles the flag, and later messages skip the file check.
                if (!exceedsMinElapsedTime && mediaData.file != null && mediaData.file.exists()) {
                    exceedsMinElapsedTime = true;
                }
            }
            // Every message must be the user's own, not of type 15, and in a chat and from a
            // sender that JidUtils allows to be revoked. One failure turns revoke off for the
            // whole set.
            showRevokeOption &= targetMsg.key.fromMe && targetMsg.type != 15 && !JidUtils.cannotRevokeIn(targetMsg.key.remoteJid) && !JidUtils.cannotRevokeFrom(targetMsg.remoteResource);
            // Nothing more to learn once a media file was found and revoking is ruled out
            if (exceedsMinElapsedTime && !showRevokeOption) {
                break;
            }
        }
        final boolean displayDeleteMediaForMe = exceedsMinElapsedTime;
        final Activity finalActivity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(finalActivity);
        final CheckBox deleteMediaBox;
        boolean deleteMediaInitial;
        // The checkbox appears only when some media file exists. Its starting state comes from
        // pref_delete_media, which defaults to true.
        if (displayDeleteMediaForMe) {
            View deleteMediaView = ViewInflater.inflate(strings,
                    LayoutInflater.from(finalActivity), R.layout.delete_media_messages_dialog, null, false);
            deleteMediaBox = (CheckBox) deleteMediaView.findViewById(R.id.delete_media);
            deleteMediaInitial = abTestConfig.preferences.getBoolean("pref_delete_media", true);
            deleteMediaBox.setChecked(deleteMediaInitial);
            builder.setView(deleteMediaView);
        } else {
            // Without the checkbox the listeners get null and false. No media is deleted and the
            // preference is not rewritten.
            deleteMediaBox = null;
            deleteMediaInitial = false;
        }
        // Emoji in the prompt are turned into drawable spans before the prompt is shown.
        builder.setMessage(EmojiSpanner.replaceEmojisWithContext(message, finalActivity.getBaseContext(), emojiDrawableCache));
        // Both button layouts use the same delete-for-me listener.
        DialogInterface.OnClickListener deleteClickListener = new DeleteMessagesConfirmListener(finalActivity, code, deleteMediaBox, deleteMediaInitial, abTestConfig, messageStore,
                messages, messageWorker, strings, callback);
        // A revocable set gets three buttons: delete for me, cancel, and delete for everyone in
        // the neutral slot.
        if (showRevokeOption) {
            builder.setPositiveButton(strings.getString(R.string.revoke_delete_for_me), deleteClickListener);
            DialogInterface.OnClickListener cancelClickListener = new DeleteMessagesCancelListener(finalActivity, code);
            builder.setNegativeButton(strings.getString(R.string.cancel), cancelClickListener);
            builder.setNeutralButton(strings.getString(R.string.revoke_delete_for_everyone),
                    new DeleteMessagesRevokeListener(finalActivity, code, deleteMediaBox, deleteMediaInitial, abTestConfig, messageStore, messages, callback, shouldShowRevokeOption));
        } else {
            builder.setPositiveButton(strings.getString(R.string.revoke_delete_for_me), deleteClickListener);
            // Cancel here uses its own listener class, but it removes the dialog under the same
            // code.
            builder.setNegativeButton(strings.getString(R.string.cancel), new DeleteMessagesNoRevokeCancelListener(finalActivity, code));
        }
        // Cancelling with the back key or an outside touch also removes the dialog under code,
        // just as the cancel buttons do.
        return builder.setCancelable(true).setOnCancelListener(new DeleteMessagesDismissListener(finalActivity, code)).create();
    }

}
