/*
 * On a view click, shows dialog 4 on the activity held in the status callback's outer field.
 */
package com.NorviLin;

import android.view.View;

final class SetStatusClickListener
implements View.OnClickListener {
    private final SetStatus.StatusCallback statusScreen;

    SetStatusClickListener(SetStatus.StatusCallback statusScreen) {
        this.statusScreen = statusScreen;
    }

    @Override
    public final void onClick(View view) {
        ActivityDialogs.showDialog(this.statusScreen.outer, 4);
    }
}
