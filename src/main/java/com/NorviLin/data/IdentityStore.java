/*
 * Reads and writes business identity fields on contact entries from ContactStore and saves them
 * through contactStore.contactDb. getRecord returns an identity only when a checked name exists,
 * and removeRecord clears both name and level. saveVerifiedLevels writes incoming levels and tells
 * the caller which jids still need a name certificate.
 */
package com.NorviLin.data;

import android.support.v4.util.Pair;

import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Contacts' business identities (checked name and its verified level), kept on their contact
 * entries. A level can arrive before the name certificate: such jids are reported as missing so
 * their identity is requested.
 */
public final class IdentityStore {
    private static volatile IdentityStore instance;
    private final ContactStore contactStore;

    private IdentityStore(ContactStore contactStore) {
        this.contactStore = contactStore;
    }

    public static IdentityStore getInstance() {
        if (instance == null) {
            synchronized (IdentityStore.class) {
                if (instance == null) {
                    instance = new IdentityStore(ContactStore.getInstance());
                }
            }
        }
        return instance;
    }

    /** The identity of a raw jid, or null when no checked name is known. */
    public IdentityRecord getRecord(String rawJid) {
        ChatEntry2 entry = contactStore.getContactIfExists(rawJid);
        // An entry with a level but no name returns null, because the name is what makes a record.
        return entry == null || entry.verifiedName == null ? null : new IdentityRecord(entry.verifiedName, entry.verifiedLevel);
    }

    public void removeRecord(String rawJid) {
        ChatEntry2 entry = contactStore.getContactIfExists(rawJid);
        // Saves only when there is something to clear, so repeated removals cause no writes.
        if (entry != null && (entry.verifiedName != null || entry.verifiedLevel != 0)) {
            entry.verifiedName = null;
            entry.verifiedLevel = 0;
            contactStore.contactDb.save(entry);
            Log.i("identitystore/remove " + rawJid);
        }
    }

    /**
     * Stores the levels by raw jid. Returns the jids without a checked name (first) and the jids
     * whose level changed (second).
     */
    public Pair<ArrayList<String>, List<String>> saveVerifiedLevels(Map<String, ContactUpdate.VerifiedLevel> levels) {
        ArrayList<String> missing = new ArrayList<>();
        List<String> changed = new ArrayList<>();
        for (Map.Entry<String, ContactUpdate.VerifiedLevel> level : levels.entrySet()) {
            // Unlike getRecord, this uses getContact. A null result is logged, and that jid
            // appears in neither list.
            ChatEntry2 entry = contactStore.getContact(level.getKey());
            if (entry == null) {
                Log.w("identitystore/save/bad-jid " + level.getKey());
                continue;
            }
            // This check comes before the level comparison, so a jid without a name is reported
            // missing whether or not its level changes. For example, an entry with no name at
            // level 0 that receives level 2 appears in both lists.
            if (entry.verifiedName == null) {
                missing.add(level.getKey());
            }
            if (entry.verifiedLevel != level.getValue().level) {
                // Each changed entry is saved at once, one write per jid.
                entry.verifiedLevel = level.getValue().level;
                contactStore.contactDb.save(entry);
                changed.add(level.getKey());
            }
        }
        return new Pair<>(missing, changed);
    }
}
