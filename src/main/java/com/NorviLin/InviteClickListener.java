/*
 * Opens the messaging app for one address-book number with the invite text filled in, or shows a
 * toast when no app can handle it.
 */
package com.NorviLin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import addressbook.contact.data.model.local.AddressBookContact;

/** A phone row of a non-user: texts the invite message to that number. */
final class InviteClickListener implements View.OnClickListener {
    private final AddContactResultActivity activity;
    private final AddressBookContact.Phone phone;

    InviteClickListener(AddContactResultActivity activity, AddressBookContact.Phone phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onClick(View view) {
        // The smsto scheme addresses the number and sms_body prefills the text; the user still
        // sends it from the compose screen.
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phone.number, null))
                .putExtra("sms_body", activity.stringResolver.getString(R.string.conversations_invite_message));
        try {
            activity.startActivity(sms);
        } catch (ActivityNotFoundException e) {
            // Without a messaging app startActivity throws, and the toast stands in for a crash.
            activity.globalUi.showToast(R.string.activity_not_found, 0);
        }
    }
}
