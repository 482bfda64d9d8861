/*
 * Builds a confirmation dialog for deleting messages, with optional check boxes from an inflated
 * layout for keeping starred messages and deleting media. create hides the boxes the caller did
 * not ask for and wires the Delete button to report both choices. It routes the Cancel button and
 * any cancellation of the dialog to onCancel, and b() shows the built dialog.
 */
package com.lanvedor.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.NorviLin.R;
import com.NorviLin.ViewInflater;
import com.NorviLin.core.locale.StringResources;

/**
 * A confirmation for clearing messages, with up to two options: keep starred messages and
 * delete the media files; b() shows it.
 */
public final class DeleteMessagesDialog extends AlertDialog.Builder {

    public interface Callback {
        void onConfirm(boolean keepStarred, boolean deleteMedia);

        void onCancel();
    }

    private DeleteMessagesDialog(Activity activity) {
        super(activity);
    }

    public static DeleteMessagesDialog create(Activity activity, StringResources strings, String title, String message, Callback callback,
            boolean starredOption, boolean mediaOption) {
        DeleteMessagesDialog dialog = new DeleteMessagesDialog(activity);
        // The options layout is inflated with the app's string resources and no parent, and
        // becomes the dialog's custom view.
        View options = ViewInflater.inflate(strings, LayoutInflater.from(activity), R.layout.delete_messages_options_dialog, null, false);
        CheckBox keepStarred = (CheckBox) options.findViewById(R.id.keep_starred);
        CheckBox deleteMedia = (CheckBox) options.findViewById(R.id.delete_media);
        keepStarred.setVisibility(starredOption ? View.VISIBLE : View.GONE);
        deleteMedia.setVisibility(mediaOption ? View.VISIBLE : View.GONE);
        dialog.setTitle(title);
        dialog.setView(options);
        dialog.setMessage(message);
        // A hidden box still keeps a checked state, so each choice is ANDed with its option flag
        // and a hidden box always reports false.
        dialog.setPositiveButton(strings.getString(R.string.delete), (d, which) -> callback.onConfirm(starredOption && keepStarred.isChecked(), mediaOption && deleteMedia.isChecked()));
        dialog.setNegativeButton(strings.getString(R.string.cancel), (d, which) -> callback.onCancel());
        // Cancelling with back or an outside touch fires this listener instead of the negative
        // button, so onCancel is reached either way.
        dialog.setOnCancelListener(d -> callback.onCancel());
        return dialog;
    }

    /** Shows the dialog. */
    public AlertDialog b() {
        return show();
    }
}
