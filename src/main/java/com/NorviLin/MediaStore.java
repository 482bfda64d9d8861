/*
 * Locates per-sender data for reply previews. getFile builds an avatar path under the app's files
 * directory without touching the disk, and getMessageId reads one column of the status list table.
 * A lazily created singleton holds the directory and the shared database helper.
 */
package com.NorviLin;

import android.database.Cursor;

import com.NorviLin.core.AppComponent;
import com.NorviLin.data.DatabaseHelper;
import com.NorviLin.data.DatabaseLocks;

import java.io.File;

/**
 * A sender's avatar file (files/Avatars/&lt;jid&gt;.j, as ContactCache keeps it) and the row of the
 * sender's latest status, which the reply preview shows beside it.
 */
public final class MediaStore {
    private static volatile MediaStore instance;
    private final File avatarDir;
    private final DatabaseHelper databaseHelper;

    private MediaStore(File avatarDir, DatabaseHelper databaseHelper) {
        this.avatarDir = avatarDir;
        this.databaseHelper = databaseHelper;
    }

    public static MediaStore getInstance() {
        if (instance == null) {
            synchronized (MediaStore.class) {
                if (instance == null) {
                    instance = new MediaStore(new File(AppComponent.instance.context.getFilesDir(), "Avatars"), DatabaseLocks.getInstance().databaseHelper);
                }
            }
        }
        return instance;
    }

    public File getFile(String jid) {
        // Builds the path only: a jid of abc gives Avatars/abc.j whether or not that file exists.
        return new File(avatarDir, jid + ".j");
    }

    /** The row id of the sender's latest status, or -1 when the sender has none. */
    public long getMessageId(String jid) {
        // Only the first row counts, and the try block closes the cursor on return.
        try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT message_table_id FROM status_list WHERE key_remote_jid=?", new String[]{jid})) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        }
    }

    public static final class MediaFileInfo {
        public final File file;
        public final long messageId;

        public MediaFileInfo(File file, long messageId) {
            this.file = file;
            this.messageId = messageId;
        }
    }
}
