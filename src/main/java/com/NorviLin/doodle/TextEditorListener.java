/*
 * Forwards each colour picked in the text editor to the controller. It tints the text tool's icon
 * and sets the doodle view's stroke colour to match.
 */
package com.NorviLin.doodle;

/**
 * Keeps the doodle's text tool in the colour picked in the open text editor.
 */
final class TextEditorListener {
    private final DoodleController controller;

    TextEditorListener(final DoodleController controller) {
        this.controller = controller;
    }

    void onColorChanged(final int color) {
        this.controller.textIcon.setColor(color);
        this.controller.doodleView.setStrokeColor(color);
    }
}
