/*
 * Undoes one step on tap, then refreshes the undo button, tells the listener editing ended and
 * recomputes the tool state.
 */
package com.NorviLin.doodle;

import android.view.View;

final class UndoClickListener implements View.OnClickListener {
    private final DoodleController controller;

    UndoClickListener(final DoodleController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(final View v) {
        final DoodleController controller = this.controller;
        controller.doodleView.undo();
        controller.undoButton.setVisibility(controller.doodleView.canUndo() ? View.VISIBLE : View.GONE);
        controller.listener.onExitEdit();
        controller.updateButtons();
    }
}
