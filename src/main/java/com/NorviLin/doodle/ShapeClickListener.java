/*
 * Forwards taps on the shape button to DoodleController.toggleShapePicker, which opens or closes
 * the picker when editing is allowed.
 */
package com.NorviLin.doodle;

import android.view.View;

final class ShapeClickListener implements View.OnClickListener {
    private final DoodleController controller;

    ShapeClickListener(final DoodleController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(final View v) {
        this.controller.toggleShapePicker();
    }
}
