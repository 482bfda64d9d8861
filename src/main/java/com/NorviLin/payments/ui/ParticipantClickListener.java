/*
 * Reads the tapped row's participant from the adapter view and checks it with the picker's
 * recipient checker and block manager before starting a payment. A paying tap opens the launcher
 * with the group as extra_jid and the participant as extra_receiver_jid, so the payment screen
 * pays the participant within the group chat. After that it closes the picker.
 */
package com.NorviLin.payments.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.NorviLin.data.ChatEntry2;
import com.lanvedor.util.Log;

/** A tap on a participant starts paying them in the group; one who cannot be paid (dimmed row) is skipped, a blocked one is offered for unblocking. */
final class ParticipantClickListener implements AdapterView.OnItemClickListener {
    private final PaymentGroupParticipantPickerActivity activity;

    ParticipantClickListener(PaymentGroupParticipantPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatEntry2 participant = (ChatEntry2) parent.getItemAtPosition(position);
        // A null row is treated the same as an unsupported country: nothing happens.
        if (participant == null || !activity.paymentRecipientChecker.isCountrySupported(participant.jidString)) {
            return;
        }
        if (activity.blockManager.isBlocked(participant.jid)) {
            // The picker stays open here, so the participant can be tapped again after unblocking.
            activity.blockManager.showUnblockDialog(activity, false, participant.jid);
            return;
        }
        Log.i("PAY: PaymentGroupParticipantPickerActivity picked " + participant.jid);
        activity.startActivity(new Intent(activity, IndiaUpiPaymentLauncherActivity.class)
                .putExtra("extra_jid", activity.groupJid)
                .putExtra("extra_receiver_jid", participant.jidString));
        activity.finish();
    }
}
