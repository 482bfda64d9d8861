/*
 * Keeps the screen and contact of one result row; a click asks the screen's experimentConfig to
 * start a call to that contact, passing the screen and the fixed arguments 8, false and false.
 */
package com.NorviLin;

import android.view.View;

import com.NorviLin.data.ChatEntry2;

/** A registered phone row's voice call button. */
final class SecondaryActionClickListener implements View.OnClickListener {
    private final AddContactResultActivity activity;
    private final ChatEntry2 contact;

    SecondaryActionClickListener(AddContactResultActivity activity, ChatEntry2 contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        activity.experimentConfig.startCall(contact, activity, 8, false, false);
    }
}
