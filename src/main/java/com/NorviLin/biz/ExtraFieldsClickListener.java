/*
 * On tap, starts BusinessProfileExtraFieldsActivity from the parent card's activity and passes the
 * profile's rawJid under the "jid" extra. It then logs a stats event with action code 8 through
 * the card's logger. Both the activity and the logger are read from the card at click time.
 */
package com.NorviLin.biz;

import android.content.Intent;
import android.view.View;

import com.NorviLin.data.ChatEntry2;
import com.lanvedor.fieldstats.events.FieldStatsEvent;

final class ExtraFieldsClickListener implements View.OnClickListener {
    private final BusinessProfileCard parent;
    private final ChatEntry2 profile;

    ExtraFieldsClickListener(BusinessProfileCard parent, ChatEntry2 profile) {
        this.parent = parent;
        this.profile = profile;
    }

    @Override
    public final void onClick(View view) {
        BusinessProfileCard businessProfileCard = this.parent;
        ChatEntry2 chatEntry2 = this.profile;
        Intent intent = new Intent(businessProfileCard.activity, BusinessProfileExtraFieldsActivity.class);
        intent.putExtra("jid", chatEntry2.rawJid);
        businessProfileCard.activity.startActivity(intent);
        // Logged after startActivity, which only requests the launch, so logging runs in the same
        // click handler.
        FieldStatsEvent fieldStatsEvent = new FieldStatsEvent();
        fieldStatsEvent.action = 8;
        businessProfileCard.fieldStatsLogger.log(fieldStatsEvent);
    }
}
