/*
 * Click handler for the list of groups shared with a contact: clicking a group row opens that
 * group's conversation.
 */
package com.NorviLin;

import android.view.View;
import android.widget.AdapterView;

import com.NorviLin.data.ChatEntry2;

/** A common group of the contact screen: opens that group's chat. */
final class GroupClickListener implements AdapterView.OnItemClickListener {
    private final AddContactResultActivity activity;

    GroupClickListener(AddContactResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // A row whose item is not a ChatEntry2 does nothing when clicked.
        if (item instanceof ChatEntry2) {
            activity.startActivity(Conversation.createIntent(activity, ((ChatEntry2) item).jid));
        }
    }
}
