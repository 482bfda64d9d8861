/*
 * Lists the group's participants whose display names begin with the word typed after an "@", and
 * on a tap rewrites that word into a mention. The owner calls attach once, then passes each text
 * change to onTextChanged. That call rebuilds two parallel lists, names for the adapter and
 * participants for the taps, and shows or hides the view, telling the VisibilityListener only when
 * that changes.
 */
package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * In a group chat, typing "@" and the start of a name lists the participants whose names start so;
 * picking one puts "@number " in a MentionableEntry, whose "@number" words are its mentions, and "@name " in
 * another entry. It is active while it shows.
 */
public class MentionPickerView extends ListView {
    /**
     * Kept index for index with participants: row i of the list is participant i, which the item
     * click relies on.
     */
    private final ArrayAdapter<String> names;
    private final List<Jid> participants = new ArrayList<>();
    private VisibilityListener visibilityListener;
    private EditText entry;
    private Jid group;

    public MentionPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        names = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        setAdapter(names);
        setOnItemClickListener((parent, view, position, id) -> pick(participants.get(position), names.getItem(position)));
    }

    /** Follows entry's text in the chat jid (groups only). */
    public void attach(EditText entry, Jid jid, VisibilityListener listener) {
        this.entry = entry;
        // For a chat that is not a group, group stays null and no text ever brings the picker up.
        this.group = JidUtils.isGroup(jid) ? jid : null;
        this.visibilityListener = listener;
    }

    public boolean isActive() {
        return getVisibility() == View.VISIBLE;
    }

    /** The entry's text changed: list the names that match the "@" word being typed. */
    public void onTextChanged(CharSequence text) {
        String prefix = mentionPrefix(text);
        List<String> matches = new ArrayList<>();
        // Both lists are emptied and refilled together on every change, so the row-to-participant
        // pairing holds.
        participants.clear();
        if (group != null && prefix != null) {
            ContactNames contactNames = ContactNames.getInstance();
            for (Jid participant : GroupParticipantsStore.getInstance().getGroupParticipants(group).getJids()) {
                String name = contactNames.getDisplayName(ContactStore.getInstance().getContact(participant), participant.raw);
                // Case-insensitive prefix match; a bare "@" has an empty prefix and so lists every
                // participant with a name, and "@jo" matches both "John" and "joan".
                if (name != null && name.toLowerCase().startsWith(prefix.toLowerCase())) {
                    matches.add(name);
                    participants.add(participant);
                }
            }
        }
        names.clear();
        names.addAll(matches);
        setShown(!matches.isEmpty());
    }

    private static String mentionPrefix(CharSequence text) {
        String s = text.toString();
        // Only the last "@" counts; it must open the text or follow whitespace, and no space may
        // come after it: "hi @jo" gives "jo", while "a@b" and "@jo x" give null.
        int at = s.lastIndexOf('@');
        return at >= 0 && (at == 0 || Character.isWhitespace(s.charAt(at - 1))) && s.indexOf(' ', at) < 0 ? s.substring(at + 1) : null;
    }

    private void pick(Jid participant, String name) {
        String s = entry.getText().toString();
        // Everything from the last "@" on is replaced; the trailing space ends the mention word,
        // so mentionPrefix returns null for the new text and nothing more matches.
        entry.setText(s.substring(0, s.lastIndexOf('@')) + "@" + (entry instanceof MentionableEntry ? participant.user : name) + " ");
        entry.setSelection(entry.length());
    }

    private void setShown(boolean shown) {
        // Visibility and the listener change only when the shown state really flips.
        if (shown != isActive()) {
            setVisibility(shown ? View.VISIBLE : View.GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(shown);
            }
        }
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean mentionPickerVisible);
    }
}
