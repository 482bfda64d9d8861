/*
 * Forwards taps on the pen button to DoodleController.togglePenMode, which ignores them when the
 * doodle cannot be edited.
 */
package com.NorviLin.doodle;

import android.view.View;

final class PenClickListener implements View.OnClickListener {
    private final DoodleController controller;

    PenClickListener(final DoodleController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(final View v) {
        this.controller.togglePenMode();
    }
}
