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

    /** The own name, as a status header shows it. */
    public void showSelfName() {
        nameView.setText(StringResources.getInstance().getString(R.string.my_status));
    }

    public void setName(CharSequence name, List<String> searchTerms) {
        setText(name, searchTerms);
    }

    /** Style 1 marks a broadcast list's name (italic); 0 is a person's. */
    public void setNameStyle(int style) {
        nameView.setTypeface(null, style == 1 ? android.graphics.Typeface.ITALIC : android.graphics.Typeface.NORMAL);
    }

    /** An icon beside the name (e.g. verified); 0 for none. */
    public void setCompoundIcon(int drawable) {
        nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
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
