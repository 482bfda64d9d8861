/*
 * Holds everything shown for one contact or chat, with derived checks for group, broadcast,
 * business and verified status. The nested Change classes describe edits to a displayed list.
 * applyChange applies one of them to a List<ChatEntry2> by matching jids, so list holders can keep
 * their lists in step with incoming events. Most fields are public and mutable; only the jid and
 * its string copies are fixed at construction.
 */
package com.NorviLin.data;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;

import java.util.List;

/**
 * One contact or chat: a user, a group or a broadcast list, with what the address book, the
 * server and the chat list know of it. {@code userJid} is the jid too, and {@code jidString},
 * {@code rawJid} and {@code rawId} all hold its full string; an address-book contact without an
 * account has no jid.
 */
public final class ChatEntry2 {
    /** Level of a business name the server checked as the business's official name. */
    public static final int VERIFIED_LEVEL_HIGH = 3;

    public final Jid jid;
    public final Jid userJid;
    public final String jidString;
    public final String rawJid;
    public final String rawId;
    /** Address-book row id; null when the contact is not in the address book. */
    public Long contactId;
    /** Address-book name, or a group's subject. */
    public String displayName;
    public String pushName;
    public String statusText;
    public long statusTimestamp;
    public long statusCacheExpiry;
    public boolean statusUnseen;
    /** Has an account on the service. */
    public boolean registered;
    public int photoId;
    public int thumbnailPhotoId;
    public boolean photoRequested;
    /** The business name from the name certificate, or null. */
    public String verifiedName;
    /** 0 none, 1 and 2 standard, 3 official. */
    public int verifiedLevel;
    public BusinessProfile businessProfile;
    public boolean businessSynced;
    public boolean sidelistSynced;
    public String badge;
    public boolean selected;
    public boolean hidden;
    public boolean needsUpdate;
    public boolean messageReceived;
    /** The group or community this chat belongs to, and the id of that group's stored info. */
    public Jid group;
    public String groupId;
    public Jid alternateJid;
    public Message2 lastMessage;

    /** The business identity that contact sync reports. */
    public static final class BusinessProfile {
        public final String id;

        public BusinessProfile(String id) {
            this.id = id;
        }
    }

    public ChatEntry2(Jid jid) {
        // One jid fills both jid fields, and its raw string fills all three string fields; a null
        // jid leaves all five null.
        this.jid = this.userJid = jid;
        this.jidString = this.rawJid = this.rawId = jid == null ? null : jid.raw;
    }

    public boolean isGroup() {
        return JidUtils.isGroup(jid);
    }

    public boolean isBroadcast() {
        return JidUtils.isBroadcast(jid);
    }

    public boolean hasVerifiedName() {
        return verifiedName != null;
    }

    public boolean isBusiness() {
        return hasVerifiedName() || businessProfile != null;
    }

    /** Only an official business name earns the verified mark. */
    public boolean isVerified() {
        // Level 1 or 2 makes a contact a business but not verified.
        return hasVerifiedName() && verifiedLevel == VERIFIED_LEVEL_HIGH;
    }

    public boolean hasVerifiedBusinessName() {
        // isVerified already requires a verified name, which makes isBusiness true, so this is
        // true exactly when isVerified is.
        return isBusiness() && isVerified();
    }

    /** The push name stands in for a name the user did not save: users outside the address book. */
    public boolean isPushNameShown() {
        // Groups never show a push name; a user shows one exactly while contactId is null.
        return !isGroup() && contactId == null;
    }

    public boolean canShowPushName() {
        return isPushNameShown();
    }

    public boolean hasAlternateJid() {
        return alternateJid != null;
    }

    public Jid getAlternateJid() {
        return alternateJid;
    }

    public boolean hasGroupInfo() {
        return groupId != null;
    }

    /** A change to one entry of a shown list, matched by jid. */
    public abstract static class Change {
        final ChatEntry2 entry;

        Change(ChatEntry2 entry) {
            this.entry = entry;
        }
    }

    public static final class AddEvent extends Change {
        public AddEvent(ChatEntry2 entry) {
            super(entry);
        }
    }

    public static final class RemoveEvent extends Change {
        public RemoveEvent(ChatEntry2 entry) {
            super(entry);
        }
    }

    public static class UpdateEvent extends Change {
        public UpdateEvent(ChatEntry2 entry) {
            super(entry);
        }
    }

    public static final class EntryUpdate extends UpdateEvent {
        public EntryUpdate(ChatEntry2 entry) {
            super(entry);
        }
    }

    public static final class DetailsUpdate extends UpdateEvent {
        public DetailsUpdate(ChatEntry2 entry) {
            super(entry);
        }
    }

    /**
     * Adds an entry not listed yet, removes the entries of a jid, or puts the new entry in place
     * of the old one, keeping its selection. True when the list changed.
     */
    public static boolean applyChange(List<ChatEntry2> list, Change change) {
        ChatEntry2 entry = change.entry;
        boolean changed = false;
        // The loop walks from the end so that removing index i does not shift entries it has yet
        // to visit. Every entry with the jid is handled, not just the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            ChatEntry2 old = list.get(i);
            // Entries without a jid never match, so a change cannot touch address-book contacts
            // that have no account.
            if (old.jid == null || !old.jid.equals(entry.jid)) {
                continue;
            }
            if (change instanceof AddEvent) {
                // An add for a jid that is already listed changes nothing and returns false, which
                // keeps the list free of duplicates.
                return false;
            }
            if (change instanceof RemoveEvent) {
                list.remove(i);
            } else {
                // The replacing entry takes over the old entry's selection, so a refresh does not
                // clear what the user picked.
                entry.selected = old.selected;
                list.set(i, entry);
            }
            changed = true;
        }
        // An add reaches this point only when no listed entry has the jid, and it is appended at
        // the end. Update and remove events for a jid that is not listed add nothing and return
        // false.
        if (change instanceof AddEvent) {
            list.add(entry);
            return true;
        }
        return changed;
    }

    public static boolean applyEntryUpdate(List<ChatEntry2> list, EntryUpdate update) {
        // Behaves exactly like applyChange; the separate method only fixes the event type in the
        // signature.
        return applyChange(list, update);
    }

    public static boolean applyDetailsUpdate(List<ChatEntry2> list, DetailsUpdate update) {
        return applyChange(list, update);
    }
}
