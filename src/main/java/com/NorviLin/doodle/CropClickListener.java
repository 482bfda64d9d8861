/*
 * Forwards taps on the crop button to DoodleController.exitShapeMode, which leaves pen mode,
 * closes the shape picker and deselects the current shape.
 */
package com.NorviLin.doodle;

import android.view.View;

final class CropClickListener implements View.OnClickListener {
    private final DoodleController controller;

    CropClickListener(final DoodleController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(final View v) {
        this.controller.exitShapeMode();
    }
}
