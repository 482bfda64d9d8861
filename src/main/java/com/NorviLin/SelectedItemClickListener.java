/*
 * Keeps only the contact. A click casts the view's context to the picker and toggles that contact
 * there, so the strip's views must have the MultipleContactPicker activity as their context, or
 * the cast fails.
 */
package com.NorviLin;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.NorviLin.data.ChatEntry2;

/** The remove mark of a picked contact: unpicks it in the picker that shows the strip. */
final class SelectedItemClickListener implements View.OnClickListener {
    private final ChatEntry2 contact;

    SelectedItemClickListener(RecyclerView.Adapter adapter, ChatEntry2 contact) {
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        ((MultipleContactPicker) view.getContext()).toggleContact(contact);
    }
}
