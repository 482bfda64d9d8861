/*
 * Opens an empty text editor for a new text shape, but only when the doodle can be edited.
 */
package com.NorviLin.doodle;

import android.view.View;

final class TextClickListener implements View.OnClickListener {
    private final DoodleController controller;

    TextClickListener(final DoodleController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(final View v) {
        final DoodleController controller = this.controller;
        if (controller.doodleView.canEdit()) {
            controller.showTextEditor(null);
        }
    }
}
