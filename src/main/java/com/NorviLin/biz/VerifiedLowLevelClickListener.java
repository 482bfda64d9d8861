/*
 * Follows the same flow as VerifiedHighLevelClickListener, but uses one message for low or unknown
 * verification with no contact check. The name is formatted into that message, which goes through
 * VerifiedBusinessInfoDialogFragment.a to the card activity's a method with null.
 */
package com.NorviLin.biz;

import android.view.View;

import com.NorviLin.R;
import com.NorviLin.VerifiedBusinessInfoDialogFragment;

final class VerifiedLowLevelClickListener implements View.OnClickListener {
    private final BusinessProfileCard parent;
    private final String name;

    VerifiedLowLevelClickListener(BusinessProfileCard parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public final void onClick(View view) {
        BusinessProfileCard businessProfileCard = this.parent;
        businessProfileCard.activity.a(VerifiedBusinessInfoDialogFragment.a(businessProfileCard.strings.getString(R.string.vlevel_info_low_or_unknown_v2, this.name)), null);
    }
}
