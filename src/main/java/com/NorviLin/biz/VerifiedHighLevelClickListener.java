/*
 * Picks a message for a high verification level and inserts the business name as its format
 * argument. The message text depends on whether the card's chat is an unsaved contact. It passes
 * the message to VerifiedBusinessInfoDialogFragment.a and hands that result, with null, to the
 * card activity's a method.
 */
package com.NorviLin.biz;

import android.view.View;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.R;
import com.NorviLin.VerifiedBusinessInfoDialogFragment;
import com.NorviLin.contact.ContactNames;

final class VerifiedHighLevelClickListener implements View.OnClickListener {
    private final BusinessProfileCard parent;
    private final String name;

    VerifiedHighLevelClickListener(BusinessProfileCard parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public final void onClick(View view) {
        String string;
        BusinessProfileCard businessProfileCard = this.parent;
        String str = this.name;
        DialogToastActivity dialogToastActivity = businessProfileCard.activity;
        // The two string resources differ only by whether the chat is a saved contact; both take
        // the name as their single argument.
        if (ContactNames.isUnsavedContact(businessProfileCard.chat)) {
            string = businessProfileCard.strings.getString(R.string.vlevel_info_high_without_contact_v2, str);
        } else {
            string = businessProfileCard.strings.getString(R.string.vlevel_info_high_with_contact_v2, str);
        }
        // The second argument passed to the activity's a is null.
        dialogToastActivity.a(VerifiedBusinessInfoDialogFragment.a(string), null);
    }
}
