/*
 * Runs one SQL query as an AsyncTask to learn whether any message in a set of chats is starred,
 * then reports the answer through the callback. An empty set is answered at once, with no query.
 */
package com.lanvedor.util;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.jid.Jid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Finds out, off the main thread, whether any of the given chats holds a starred message. */
public final class StarredCheck extends AsyncTask<Void, Void, Boolean> {
    private final Collection<Jid> chats;
    private final Callback callback;

    public interface Callback {
        /** There was nothing to look at: no chats. */
        void onNoStarred();

        void onStarredChecked(boolean starred);
    }

    public StarredCheck(Collection<Jid> chats, Callback callback) {
        this.chats = chats;
        this.callback = callback;
    }

    public void start() {
        // Answered synchronously on the calling thread, and no task is run.
        if (chats.isEmpty()) {
            callback.onNoStarred();
            return;
        }
        AppInfo.getInstance().execute(this);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        List<String> args = new ArrayList<>(chats.size());
        for (Jid jid : chats) {
            args.add(jid.raw);
        }
        // One placeholder per chat, so three chats give "?,?,?"; the ids are bound as arguments
        // rather than put into the SQL text.
        String marks = TextUtils.join(",", Collections.nCopies(args.size(), "?"));
        try (Cursor cursor = DatabaseLocks.getInstance().databaseHelper.getReadableDatabase()
                .rawQuery("SELECT 1 FROM messages WHERE starred=1 AND key_remote_jid IN (" + marks + ") LIMIT 1", args.toArray(new String[0]))) {
            return cursor.moveToFirst();
        }
    }

    @Override
    protected void onPostExecute(Boolean starred) {
        Log.i("starred-check/" + chats.size() + " chats starred=" + starred);
        // AsyncTask runs this on the main thread after doInBackground returns.
        callback.onStarredChecked(starred);
    }
}
