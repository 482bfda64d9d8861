/*
 * On the confirming button, removes the file named "emoji" in the context's private files
 * directory.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

/** Deletes the recent emoji file ("emoji" in app storage), so the recents page starts empty. */
final class DeleteRecentClickListener implements DialogInterface.OnClickListener {

    final Context context;

    DeleteRecentClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The boolean that delete returns is ignored, so a missing file gives no message.
        new File(context.getFilesDir(), "emoji").delete();
    }
}
