/*
 * Forwards a click on the second action button to the picker's onFab2Clicked, whichever view was
 * clicked.
 */
package com.NorviLin;

import android.view.View;

/** Action button 2 beside the picked-contacts strip. */
final class ActionFab2ClickListener implements View.OnClickListener {
    private final MultipleContactPicker picker;

    ActionFab2ClickListener(MultipleContactPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        picker.onFab2Clicked();
    }
}
