package com.NorviLin.data;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.NorviLin.R;
import com.NorviLin.contact.ContactNames;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The user's block list (pref "block_list", raw jids): messages of blocked chats do not open
 * chats.
 */
public final class ContactBlocker {
    private static volatile ContactBlocker instance;
    private final AbTestConfig preferences;

    private ContactBlocker(AbTestConfig preferences) {
        this.preferences = preferences;
    }

    public static ContactBlocker getInstance() {
        if (instance == null) {
            synchronized (ContactBlocker.class) {
                if (instance == null) {
                    instance = new ContactBlocker(AbTestConfig.getInstance());
                }
            }
        }
        return instance;
    }

    public final boolean isBlocked(Jid jid) {
        return isBlocked(jid.raw);
    }

    public final boolean isBlocked(String rawJid) {
        return this.preferences.preferences.getStringSet("block_list", Collections.<String>emptySet()).contains(rawJid);
    }

    /** Asks to unblock jid; on yes unblocks it, then closes activity when finishAfter. */
    public final void showUnblockDialog(Activity activity, boolean finishAfter, Jid jid) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.block_list_menu_unblock, ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(jid))))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    setBlocked(activity, false, jid);
                    if (finishAfter) {
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final synchronized void setBlocked(Context context, boolean blocked, Jid jid) {
        Set<String> list = new HashSet<>(this.preferences.preferences.getStringSet("block_list", Collections.<String>emptySet()));
        if (blocked ? list.add(jid.raw) : list.remove(jid.raw)) {
            this.preferences.preferences.edit().putStringSet("block_list", list).apply();
            Log.i("blocklist/" + (blocked ? "block " : "unblock ") + jid);
        }
    }

    /** Blocks chat, then runs done (may be null). */
    public final void block(Context context, ChatEntry2 chat, Runnable done) {
        setBlocked(context, true, chat.jid);
        if (done != null) {
            done.run();
        }
    }

    public final void recordBlock(ChatEntry2 chat, String source) {
        Log.i("blocklist/record " + chat.jid + " from " + source);
    }
}
