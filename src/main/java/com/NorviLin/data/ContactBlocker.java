/*
 * Keeps the blocked raw jid strings in a shared-preferences string set and mirrors each local
 * change to the server. Lookups read the preference on every call. setBlocked edits a copy and
 * sends one item node only when the set actually changed. setBlockList overwrites the whole set
 * and sends nothing. The dialog and block helpers both go through setBlocked.
 */
package com.NorviLin.data;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.NorviLin.R;
import com.NorviLin.contact.ContactNames;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.jid.Jid;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.lanvedor.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The user's block list (pref "block_list", raw jids): messages of blocked chats do not open
 * chats. Each block and unblock goes to the server (&lt;iq set xmlns="blocklist"&gt;&lt;item action jid/&gt;),
 * whose list replaces this one at login.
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
        // A missing key reads as an empty set, so nothing is blocked. Matching is on exact raw
        // strings.
        return this.preferences.preferences.getStringSet("block_list", Collections.<String>emptySet()).contains(rawJid);
    }

    /** Asks to unblock jid; on yes unblocks it, then closes activity when finishAfter. */
    public final void showUnblockDialog(Activity activity, boolean finishAfter, Jid jid) {
        // The message shows the contact's display name. Only OK acts; cancel just dismisses the
        // dialog.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.block_list_menu_unblock, ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(jid))))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    setBlocked(activity, false, jid);
                    if (finishAfter) {
                        // The activity closes right after the unblock is sent, without waiting for
                        // the server.
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Synchronized so the read-modify-write of the set cannot interleave with another change or
     * with setBlockList.
     */
    public final synchronized void setBlocked(Context context, boolean blocked, Jid jid) {
        // A new set is built because the instance returned by getStringSet must not be modified.
        // Storing a fresh instance also makes the change get saved.
        Set<String> list = new HashSet<>(this.preferences.preferences.getStringSet("block_list", Collections.<String>emptySet()));
        // add or remove returns false when nothing changes. Blocking an already blocked jid, or
        // unblocking one not blocked, writes and sends nothing.
        if (blocked ? list.add(jid.raw) : list.remove(jid.raw)) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            this.preferences.preferences.edit().putStringSet("block_list", list).apply();
            Log.i("blocklist/" + (blocked ? "block " : "unblock ") + jid);
            MessageChannel channel = MessageChannel.getInstance();
            // Sends an iq of type set with a fresh id and one item child. Blocking yields
            // action="block" with the raw jid, and no reply is awaited.
            channel.sendNode(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", "set"), new Attribute("xmlns", "blocklist")},
                    new ProtocolNode[]{new ProtocolNode("item", new Attribute[]{new Attribute("action", blocked ? "block" : "unblock"), new Attribute("jid", jid.raw)})}));
        }
    }

    /** Makes the server's block list (given at login) the app's. */
    public final synchronized void setBlockList(Set<Jid> jids) {
        // Any jid missing from the server's list becomes unblocked locally, and no iq is sent.
        Set<String> list = new HashSet<>();
        for (Jid jid : jids) {
            list.add(jid.raw);
        }
        this.preferences.preferences.edit().putStringSet("block_list", list).apply();
    }

    /** Blocks chat, then runs done (may be null). */
    public final void block(Context context, ChatEntry2 chat, Runnable done) {
        // done still runs when the jid was already blocked and nothing was sent.
        setBlocked(context, true, chat.jid);
        if (done != null) {
            done.run();
        }
    }

    public final void recordBlock(ChatEntry2 chat, String source) {
        // Only writes a log line; nothing is stored.
        Log.i("blocklist/record " + chat.jid + " from " + source);
    }
}
