/*
 * Fills the contact-info screen for a group. createAdapter loads the participants from
 * GroupParticipantsStore and lists their display names, and bind then uses that same list for the
 * count in the header. The invite-link menu item appears only when the user is a member. Choosing
 * it sends an iq query whose answer comes back through onInviteResult, which either shares the
 * link or shows an error.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatInfo;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.invite.InviteRequestHandler;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A group's info screen (extra "jid"): subject, participant count and list, recent media; a
 * member can share the group's invite link.
 */
public class GroupChatInfo extends ContactInfo implements InviteRequestHandler.Listener {
    private static final int MENU_INVITE_LINK = 1;
    /**
     * Set by createAdapter and read by bind. bind therefore depends on createAdapter having run
     * first; otherwise participants.size() meets a null field.
     */
    private Collection<Jid> participants;

    public static void open(ChatEntry2 chat, Activity activity) {
        activity.startActivity(new Intent(activity, GroupChatInfo.class).putExtra("jid", chat.jid.rawJid));
    }

    @Override
    ListAdapter createAdapter() {
        // getJids returns the member map's key view in table _id order, so the list order follows
        // the order of the group_participants rows.
        participants = GroupParticipantsStore.getInstance().getParticipants(jid).getJids();
        ArrayList<String> names = new ArrayList<>();
        ContactNames contactNames = ContactNames.getInstance();
        for (Jid participant : participants) {
            names.add(contactNames.getDisplayName(ContactStore.getInstance().getContact(participant), participant.rawJid));
        }
        return new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
    }

    @Override
    void bind() {
        ChatInfo chat = ChatStore.getInstance().get(jid);
        // The title is the stored subject when the chat is known and has one. Otherwise it is the
        // contact's display name.
        chatInfoLayout.setTitleText(chat != null && chat.subject != null ? chat.subject
                : ContactNames.getInstance().getDisplayName(contact, jid.rawJid));
        header.findViewById(R.id.about).setVisibility(android.view.View.GONE);
        ((TextView) header.findViewById(R.id.number)).setText(
                locale.getQuantityString(R.plurals.participants_title, participants.size(), participants.size()));
        setPhotoAndColor(R.drawable.plus_light_avatar_group, R.color.primary);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Non-members get no invite item, because only members can ask for the link.
        if (GroupParticipantsStore.getInstance().isMember(jid)) {
            menu.add(0, MENU_INVITE_LINK, 0, R.string.invite_via_link);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** Invite via link asks the server for the group's invite code (&lt;iq get to=group xmlns="w:g2"&gt;&lt;invite/&gt;). */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_INVITE_LINK) {
            return super.onOptionsItemSelected(item);
        }
        MessageChannel channel = MessageChannel.getInstance();
        try {
            // channel.nextId() gives the request a fresh id, and InviteRequestHandler routes the
            // server's answer to onInviteResult on this activity.
            channel.sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", "get"), new Attribute("xmlns", "w:g2"),
                    new Attribute("to", jid.raw)}, new ProtocolNode[]{new ProtocolNode("invite", null)}), new InviteRequestHandler(MessageWorker.getInstance(), channel, this, false));
        } catch (MessageChannel.DuplicateIdException e) {
            // A duplicate id is rethrown unchecked, so it propagates out of the menu click and is
            // not handled here.
            throw new IllegalStateException(e);
        }
        // The item counts as handled now, even though the code arrives later in onInviteResult.
        return true;
    }

    /** The group's invite code, null when the server gave none: its link is shared. */
    @Override
    public void onInviteResult(String code, int status, boolean reset) {
        if (code == null) {
            showMessage(R.string.cannot_view_invite_link);
            return;
        }
        // The shared text is LINK_PREFIX followed by the code. The chooser lets the user pick any
        // app that accepts ACTION_SEND with plain text.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, AcceptInviteLinkActivity.LINK_PREFIX + code),
                getString(R.string.share_invite_link_via)));
    }
}
