package com.NorviLin;

import android.view.View;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;

import java.util.List;

/** The name line of a row: a contact's display name, or "You". */
public final class ContactNameView {
    public final TextEmojiLabel nameView;
    public final TextEmojiLabel rowView;

    public ContactNameView(View parent, int id) {
        this.nameView = this.rowView = (TextEmojiLabel) parent.findViewById(id);
    }

    public void setSelf() {
        nameView.setText(StringResources.getInstance().getString(R.string.you));
    }

    /** The contact's display name; an unknown contact shows no name. */
    public void setContact(ChatEntry2 contact) {
        String name = ContactNames.getInstance().getDisplayName(contact);
        nameView.setEmojiText(name == null ? "" : name, null);
    }

    /** The contact's display name with the searched words marked. */
    public void bind(ChatEntry2 contact, List<String> searchTerms) {
        setText(ContactNames.getInstance().getDisplayName(contact), searchTerms);
    }

    public void setText(CharSequence text, List<String> searchTerms) {
        nameView.setEmojiText(text, searchTerms);
    }

    public void setText(CharSequence text) {
        nameView.setText(text);
    }

    public void setAlpha(float alpha) {
        nameView.setAlpha(alpha);
    }

    public void setTextColor(int color) {
        nameView.setTextColor(color);
    }
}
