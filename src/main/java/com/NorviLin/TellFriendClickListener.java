/*
 * Click listener whose only action is to call picker.trackOpen on the picker it was built with.
 */
package com.NorviLin;

import android.view.View;

/** The empty picker's "tell a friend" button: logs it and opens the invite share sheet. */
final class TellFriendClickListener implements View.OnClickListener {
    private final MultipleContactPicker picker;

    TellFriendClickListener(MultipleContactPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is ignored; all the work happens in picker.trackOpen.
        picker.trackOpen();
    }
}
