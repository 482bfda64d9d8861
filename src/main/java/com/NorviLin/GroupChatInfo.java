package com.NorviLin;

import android.app.Activity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatInfo;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;

import java.util.ArrayList;
import java.util.Collection;

/** A group's info screen (extra "jid"): subject, participant count and list, recent media. */
public class GroupChatInfo extends ContactInfo {
    private Collection<Jid> participants;

    public static void open(ChatEntry2 chat, Activity activity) {
        activity.startActivity(new Intent(activity, GroupChatInfo.class).putExtra("jid", chat.jid.rawJid));
    }

    @Override
    ListAdapter createAdapter() {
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
        chatInfoLayout.setTitleText(chat != null && chat.subject != null ? chat.subject
                : ContactNames.getInstance().getDisplayName(contact, jid.rawJid));
        header.findViewById(R.id.about).setVisibility(android.view.View.GONE);
        ((TextView) header.findViewById(R.id.number)).setText(
                locale.getQuantityString(R.plurals.participants_title, participants.size(), participants.size()));
        setPhotoAndColor(R.drawable.plus_light_avatar_group, R.color.primary);
    }
}
