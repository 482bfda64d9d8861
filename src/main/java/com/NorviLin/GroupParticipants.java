/*
 * One group's members, kept in the order given, together with a short hash of the member set. The
 * constructor fills the map and computes the hash from the sorted raw jids. The accessors return
 * live views over the same map.
 */
package com.NorviLin;

import android.util.Base64;

import com.NorviLin.jid.Jid;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The participants of one group or broadcast list. hash names the participant set (messages carry
 * it so the server can tell when the sender's view of the group is out of date).
 */
public final class GroupParticipants {
    public final String hash;
    /**
     * A LinkedHashMap keeps members in the order the constructor received them. A repeated jid
     * replaces the earlier entry but keeps its original position.
     */
    private final Map<Jid, GroupMemberEntry> members = new LinkedHashMap<>();

    GroupParticipants(List<GroupMemberEntry> members) {
        List<String> jids = new ArrayList<>();
        for (GroupMemberEntry member : members) {
            this.members.put(member.jid, member);
            jids.add(member.jid.raw);
        }
        // Sorting makes the hash independent of order, so {b, a} and {a, b} give the same value.
        Collections.sort(jids);
        this.hash = hash(jids);
    }

    private static String hash(List<String> sortedJids) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (String jid : sortedJids) {
                // The jids are fed in one after another with no separator between them.
                digest.update(jid.getBytes(StandardCharsets.UTF_8));
            }
            // Only the first 6 of the 32 digest bytes are kept. Base64 turns them into 8
            // characters with no padding, and "2:" is prefixed.
            return "2:" + Base64.encodeToString(digest.digest(), 0, 6, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so reaching this line is treated as
            // impossible.
            throw new AssertionError(e);
        }
    }

    public int getCount() {
        return members.size();
    }

    public Collection<Jid> getJids() {
        // A view backed by the map, not a copy.
        return members.keySet();
    }

    public Collection<GroupMemberEntry> getMembers() {
        return members.values();
    }

    GroupMemberEntry get(Jid jid) {
        return members.get(jid);
    }
}
