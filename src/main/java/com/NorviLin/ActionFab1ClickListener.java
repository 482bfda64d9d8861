/*
 * Forwards a click on the first action button to the picker's onFab1Clicked, whichever view was
 * clicked.
 */
package com.NorviLin;

import android.view.View;

/** Action button 1 beside the picked-contacts strip. */
final class ActionFab1ClickListener implements View.OnClickListener {
    private final MultipleContactPicker picker;

    ActionFab1ClickListener(MultipleContactPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        picker.onFab1Clicked();
    }
}
