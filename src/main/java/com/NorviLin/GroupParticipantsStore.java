/*
 * Looks up group membership. Reads come from a per-group cache that is filled on a miss from the
 * group_participants table, ordered by _id. Writes go straight to the table and then drop the
 * group's cache entry, so the next read reloads it. isParticipant always queries the table
 * directly. A single instance is built lazily from the shared ContactStore, AppConfig2 and
 * JidResolver.
 */
package com.NorviLin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Who is in each group and broadcast list: the group_participants table of contacts.db, cached per group. */
public final class GroupParticipantsStore {
    private static volatile GroupParticipantsStore instance;
    private final ContactStore contactStore;
    private final AppConfig2 appConfig2;
    private final JidResolver jidResolver;
    /**
     * Caches one GroupParticipants per group jid. The concurrent map lets UI and network threads
     * read and drop entries at the same time.
     */
    private final Map<Jid, GroupParticipants> groups = new ConcurrentHashMap<>();

    private GroupParticipantsStore(ContactStore contactStore, AppConfig2 appConfig2, JidResolver jidResolver) {
        this.contactStore = contactStore;
        this.appConfig2 = appConfig2;
        this.jidResolver = jidResolver;
    }

    public static GroupParticipantsStore getInstance() {
        if (instance == null) {
            synchronized (GroupParticipantsStore.class) {
                if (instance == null) {
                    instance = new GroupParticipantsStore(ContactStore.getInstance(), AppConfig2.getInstance(), JidResolver.getInstance());
                }
            }
        }
        return instance;
    }

    /** The participants of group, empty when none are known. */
    public GroupParticipants getParticipants(Jid group) {
        GroupParticipants participants = groups.get(group);
        if (participants == null) {
            List<GroupMemberEntry> members = new ArrayList<>();
            // Rows come in _id order, so the member order, and with it the screen lists built from
            // it, follows the order of insertion.
            try (Cursor cursor = contactStore.contactDb.getReadableDatabase().rawQuery(
                    "SELECT jid, admin FROM group_participants WHERE gjid = ? ORDER BY _id", new String[]{group.raw})) {
                while (cursor.moveToNext()) {
                    Jid jid = jidResolver.resolve(cursor.getString(0));
                    // Rows whose jid cannot be resolved are skipped rather than failing the load.
                    if (jid != null) {
                        members.add(new GroupMemberEntry(jid, cursor.getInt(1) != 0));
                    }
                }
            }
            participants = new GroupParticipants(members);
            // An empty result is cached too. A group with no rows therefore stays empty until
            // addParticipants or removeParticipant drops the entry. If two threads miss at once,
            // both query and the last put wins.
            groups.put(group, participants);
        }
        return participants;
    }

    public GroupParticipants getGroupParticipants(Jid group) {
        return getParticipants(group);
    }

    /** participant's entry in group, or null when it is not in it. */
    public GroupMemberEntry getParticipant(Jid group, Jid participant) {
        return getParticipants(group).get(participant);
    }

    /** The user is in group. */
    public boolean isMember(Jid group) {
        Jid me = appConfig2.getMeJid();
        // A missing own jid, for example before registration, makes the answer false.
        return me != null && getParticipant(group, me) != null;
    }

    /** The app knows who is in group. */
    public boolean isKnownGroup(Jid group) {
        return getParticipants(group).getCount() > 0;
    }

    /** Adds participants (not admins) to group in the group_participants table and its cache. */
    public void addParticipants(Jid group, List<Jid> participants) {
        // Each participant is inserted on its own with admin 0. CONFLICT_IGNORE skips a row that
        // breaks a table constraint instead of throwing.
        for (Jid participant : participants) {
            ContentValues values = new ContentValues(3);
            values.put("gjid", group.raw);
            values.put("jid", participant.raw);
            values.put("admin", 0);
            contactStore.contactDb.getWritableDatabase().insertWithOnConflict("group_participants", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        // The cache is dropped after the writes, so the next getParticipants reloads, including
        // the new rows, and recomputes the hash.
        groups.remove(group);
    }

    /** Takes participant out of group in the group_participants table and its cache. */
    public void removeParticipant(Jid group, Jid participant) {
        // Deletes only that one member's row. Removing a jid that is not in the group changes
        // nothing, but the cache is still dropped.
        contactStore.contactDb.getWritableDatabase().delete("group_participants", "gjid = ? AND jid = ?", new String[]{group.raw, participant.raw});
        groups.remove(group);
    }

    /** jid is in any group the app knows. */
    public boolean isParticipant(Jid jid) {
        // Not cached: every call queries the table, and LIMIT 1 stops at the first match.
        try (Cursor cursor = contactStore.contactDb.getReadableDatabase().rawQuery(
                "SELECT 1 FROM group_participants WHERE jid = ? LIMIT 1", new String[]{jid.raw})) {
            return cursor.moveToFirst();
        }
    }
}
