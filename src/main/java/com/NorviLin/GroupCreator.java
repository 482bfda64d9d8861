/*
 * Finishes creating a group once the server answers with its real id. onGroupCreated records the
 * members (the chosen participants plus the user), stores a creation system message carrying the
 * subject and participant list, marks the temporary jid's upload done, deletes the temporary chat,
 * and finally notifies the listener. Subclasses such as GroupRecreator extend this by calling it
 * first.
 */
package com.NorviLin;

import com.NorviLin.core.Clock;
import com.NorviLin.data.ChatListEditor;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.StanzaFactory;
import com.NorviLin.protocol.media.GroupCreateMessage;
import com.NorviLin.timing.Timer;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Waits for the server to create a group sent under a temporary jid, then gives the new group its
 * members and its chat (the creation message with subject and participants) in place of the
 * temporary one.
 */
class GroupCreator {
    /** SystemMessage action of a group the user created. */
    private static final int ACTION_GROUP_CREATED = 11;
    private final Clock clock;
    private final JidResolver jidResolver;
    private final Timer timer;
    private final MessageStore messageStore;
    private final UploadStatus uploadStatus;
    private final GroupListener listener;
    private final String subject;
    /**
     * The raw temporary jid the group was sent under. It is resolved again when the group is done,
     * to clear its upload status and its chat.
     */
    private final String pendingJid;
    /**
     * The participants the user chose, not including the user. It goes unchanged into the creation
     * message.
     */
    private final List<Jid> participants;

    /** The request itself is built with stanzaFactory by the sender; photo is unused for a group sent again. */
    GroupCreator(Clock clock, JidResolver jidResolver, Timer timer, MessageStore messageStore, UploadStatus uploadStatus,
            StanzaFactory stanzaFactory, GroupListener listener, String subject, String pendingJid, List<Jid> participants, Object photo) {
        this.clock = clock;
        this.jidResolver = jidResolver;
        this.timer = timer;
        this.messageStore = messageStore;
        this.uploadStatus = uploadStatus;
        this.listener = listener;
        this.subject = subject;
        this.pendingJid = pendingJid;
        this.participants = participants;
    }

    public void onGroupCreated(String gid) {
        Jid group = jidResolver.resolve(gid);
        // timer.stop() reports the milliseconds since the timer was started by whoever built this
        // creator.
        Log.i("group/create/done " + pendingJid + " -> " + gid + " in " + timer.stop() + "ms");
        long now = clock.now();
        // A copy is used so that adding the user does not change participants. The stored
        // membership includes the user, while the creation message lists only the chosen
        // participants.
        List<Jid> members = new ArrayList<>(participants);
        members.add(AppConfig2.getInstance().getMeJid());
        GroupParticipantsStore.getInstance().addParticipants(group, members);
        // The key is from-me, with id "create-" plus the current time in milliseconds (for example
        // "create-1700000000000"). The same time is used as the message timestamp.
        GroupCreateMessage message = new GroupCreateMessage(new Message2.MessageKey(group, true, "create-" + now), now, ACTION_GROUP_CREATED);
        message.setText(subject);
        message.participants = participants;
        messageStore.addMessage(message);
        // The temporary chat is removed only after the real group has its members and its first
        // message.
        uploadStatus.markDone(jidResolver.resolve(pendingJid));
        ChatListEditor.getInstance().deleteChat(jidResolver.resolve(pendingJid), true);
        // The listener is told last, when the new group is fully recorded.
        listener.onGroupCreated(group);
    }
}
