/*
 * Holds the picker's adapter and the row's participant. On click it opens the contact card using
 * the adapter's context cast to Activity, so the adapter must be built with an activity context.
 * The holder argument is not kept.
 */
package com.NorviLin.payments.ui;

import android.app.Activity;
import android.view.View;

import com.NorviLin.ContactInfo;
import com.NorviLin.data.ChatEntry2;

/** A tap on a participant's avatar opens their contact card. */
final class ParticipantAvatarClickListener implements View.OnClickListener {
    private final PaymentGroupParticipantPickerActivity.ParticipantAdapter adapter;
    private final ChatEntry2 participant;

    ParticipantAvatarClickListener(PaymentGroupParticipantPickerActivity.ParticipantAdapter adapter, ChatEntry2 participant,
            PaymentGroupParticipantPickerActivity.ParticipantViewHolder holder) {
        this.adapter = adapter;
        this.participant = participant;
    }

    @Override
    public final void onClick(View view) {
        ContactInfo.open(participant, (Activity) adapter.getContext());
    }
}
