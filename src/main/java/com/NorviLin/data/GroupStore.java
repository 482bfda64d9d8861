/*
 * Builds GroupInfo objects on demand: it resolves the group id string to a jid and asks the
 * participants store about membership. Nothing is cached, so each call returns a new object that
 * reflects the participants store at that moment.
 */
package com.NorviLin.data;

import com.NorviLin.GroupParticipantsStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;

/** The groups chats belong to (ChatEntry2.groupId, a raw group jid), read from the participants store. */
public final class GroupStore {
    private static volatile GroupStore instance;
    private final GroupParticipantsStore participants;
    private final JidResolver jidResolver;

    private GroupStore(GroupParticipantsStore participants, JidResolver jidResolver) {
        this.participants = participants;
        this.jidResolver = jidResolver;
    }

    public static GroupStore getInstance() {
        if (instance == null) {
            synchronized (GroupStore.class) {
                if (instance == null) {
                    instance = new GroupStore(GroupParticipantsStore.getInstance(), JidResolver.getInstance());
                }
            }
        }
        return instance;
    }

    /** The group with id, or null when the id is no jid. */
    public GroupInfo getGroup(String groupId) {
        Jid jid = jidResolver.resolve(groupId);
        // Any resolved jid gives a non-null result, even when the user is not a member; isActive
        // then returns false.
        return jid == null ? null : new GroupInfo(jid, participants.isMember(jid));
    }
}
