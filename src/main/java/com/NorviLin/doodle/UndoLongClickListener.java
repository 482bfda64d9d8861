/*
 * A long press wipes every shape and clears the whole history, so the wipe itself cannot be
 * undone. It also deselects, turns pen mode off, hides undo and refreshes the buttons. Returning
 * true consumes the press, so no click follows.
 */
package com.NorviLin.doodle;

import android.view.View;

final class UndoLongClickListener implements View.OnLongClickListener {
    private final DoodleController controller;

    UndoLongClickListener(final DoodleController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onLongClick(final View v) {
        final DoodleController controller = this.controller;
        final DoodleView doodle = controller.doodleView;
        doodle.shapes.clear();
        doodle.history.commands.clear();
        doodle.currentShape = null;
        doodle.modified = false;
        doodle.invalidate();
        controller.doodleView.setPenMode(false);
        controller.undoButton.setVisibility(View.GONE);
        controller.listener.onExitEdit();
        controller.updateButtons();
        return true;
    }
}
