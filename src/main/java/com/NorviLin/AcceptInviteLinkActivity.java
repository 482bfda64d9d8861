/*
 * One helper, send, drives the flow: it wraps an invite node carrying the code into a w:g2 iq, of
 * type get for the lookup and set for the join. The lookup runs as soon as the screen is created
 * and fills jid, which join and the open task then use; the join records its progress in
 * InviteLinkState. Server callbacks touch views only through runOnUiThread. The chat-list listener
 * registered in onCreate is removed in onDestroy.
 */
package com.NorviLin;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.NorviLin.protocol.media.GroupCreateMessage;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Opened by a group invite link (VIEW data LINK_PREFIX + CODE, or extra "code"): asks the server
 * which group the code is for and shows it; Join accepts the invite, takes the group with its
 * subject and members into the stores, then opens the group's chat once it is listed.
 */
public class AcceptInviteLinkActivity extends BaseActivity implements ChatListUpdater.Listener {
    /** An invite link is this and the group's invite code. */
    public static final String LINK_PREFIX = "https://chat.norvilin.example/";
    /**
     * Values of InviteLinkState.status; 0 means no join has been sent yet.
     */
    static final int JOINING = 1;
    static final int JOINED = 2;
    static final int FAILED = 3;
    final ChatRepository chatRepository = ChatRepository.getInstance();
    private final MessageChannel channel = MessageChannel.getInstance();
    final InviteLinkState state = new InviteLinkState();
    /**
     * Set from the answer to the get request, and null until then.
     */
    Jid jid;
    private String code;

    /** Where the join stands: 0 not asked, JOINING, JOINED or FAILED. */
    public static final class InviteLinkState {
        public int status;
    }

    boolean isJoining() {
        return state.status == JOINING;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.accept_invite_link);
        Uri link = getIntent().getData();
        // Both sources feed the single code field that every request sends.
        code = link != null ? link.getLastPathSegment() : getIntent().getStringExtra("code");
        Log.i("acceptlink/create " + code);
        // Registered before any join, so a chat-list change that comes after JOINED can still open
        // the chat.
        ChatListUpdater.instance.register(this);
        findViewById(R.id.join_group).setOnClickListener(v -> join());
        send("get", new ResponseCallback() {
            @Override
            public void onSuccess(ProtocolNode node, String id) {
                ProtocolNode group = node.getChild("group");
                if (group == null) {
                    // An answer without a group element is handled like a server error, with code
                    // 0.
                    fail(0);
                    return;
                }
                jid = JidResolver.getInstance().resolve(group.getAttribute("jid"));
                // A missing size attribute counts as 0 participants.
                int size = Integer.parseInt(group.getAttribute("size", "0"));
                runOnUiThread(() -> showGroup(group.getAttribute("subject"), size));
            }

            @Override
            public void onError(int code) {
                fail(code);
            }
        });
    }

    @Override
    public void onDestroy() {
        ChatListUpdater.instance.unregister(this);
        super.onDestroy();
    }

    private void send(String type, ResponseCallback callback) {
        ProtocolNode invite = new ProtocolNode("invite", new Attribute[]{new Attribute("code", code)});
        try {
            channel.sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", type),
                    new Attribute("xmlns", "w:g2")}, new ProtocolNode[]{invite}), callback);
        } catch (MessageChannel.DuplicateIdException e) {
            // An id clash from nextId is not expected here, so it surfaces as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    void showGroup(String subject, int size) {
        ((TextView) findViewById(R.id.group_name)).setText(subject);
        ((TextView) findViewById(R.id.group_participants)).setText(locale.getQuantityString(R.plurals.participants_title, size, size));
        // An existing chat for the jid means the user is already in the group, so Join stays
        // disabled and a notice is shown.
        findViewById(R.id.join_group).setEnabled(!chatRepository.hasChat(jid));
        if (chatRepository.hasChat(jid)) {
            showMessage(R.string.accept_invite_link_already_in_group);
        }
    }

    void join() {
        Log.i("acceptlink/join " + jid);
        // Disabled at once, so a second tap can't send another set while this one is pending.
        findViewById(R.id.join_group).setEnabled(false);
        InviteLinkStateSetter setter = new InviteLinkStateSetter(state);
        setter.onStatus(JOINING);
        send("set", new ResponseCallback() {
            @Override
            public void onSuccess(ProtocolNode node, String id) {
                ProtocolNode group = node.getChild("group");
                if (group != null) {
                    List<Jid> members = new ArrayList<>();
                    for (ProtocolNode participant : group.getChildren("participant")) {
                        members.add(JidResolver.getInstance().resolve(participant.getAttribute("jid")));
                    }
                    GroupParticipantsStore.getInstance().addParticipants(jid, members);
                    // The key uses the iq response id and marks the message as the user's own
                    // (true). The text is the group subject, and the participants are the same
                    // list that GroupParticipantsStore received.
                    GroupCreateMessage joined = new GroupCreateMessage(new Message2.MessageKey(jid, true, id), System.currentTimeMillis(), 11);
                    joined.setText(group.getAttribute("subject"));
                    joined.participants = members;
                    MessageStore.getInstance().addMessage(joined);
                }
                // JOINED is set even when the answer carried no group. The open task then runs
                // once now and again on every later chat-list change.
                setter.onStatus(JOINED);
                runOnUiThread(new AcceptInviteLinkOpenTask(AcceptInviteLinkActivity.this));
            }

            @Override
            public void onError(int code) {
                setter.onStatus(FAILED);
                fail(code);
            }
        });
    }

    private void fail(int error) {
        Log.w("acceptlink/error " + error);
        // Every failure, whether from the lookup or the join, shows the same invalid-link message.
        runOnUiThread(() -> showMessage(R.string.invite_link_invalid));
    }

    @Override
    public void onChatListChanged() {
        // Before JOINED, list changes are ignored. After it, each change retries opening the chat,
        // which covers a group that shows up in the list only after the join answer.
        if (state.status == JOINED) {
            runOnUiThread(new AcceptInviteLinkOpenTask(this));
        }
    }

    @Override
    public void onChatChanged(Jid changed) {
        // A change to a single chat is handled like a change to the list.
        onChatListChanged();
    }
}
