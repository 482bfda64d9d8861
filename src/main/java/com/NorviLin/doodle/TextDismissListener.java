/*
 * Applies the result of a closed text editor. A null shape means new text, and an empty result
 * adds nothing. For an existing shape, empty text removes it. Afterwards the picker and stroke
 * color follow the editor's color, and if the tap that closed the dialog landed on a tool button,
 * that button's action is replayed.
 */
package com.NorviLin.doodle;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.NorviLin.doodle.shape.TextShape;

final class TextDismissListener implements DialogInterface.OnDismissListener {
    private final DoodleController controller;

    private final TextShape textShape;

    private final TextEditorDialog editor;

    TextDismissListener(final DoodleController controller, final TextShape textShape,
            final TextEditorDialog editor) {
        this.controller = controller;
        this.textShape = textShape;
        this.editor = editor;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        final DoodleController controller = this.controller;
        final TextShape textShape = this.textShape;
        final TextEditorDialog editor = this.editor;
        if (textShape == null) {
            if (!TextUtils.isEmpty(editor.text)) {
                final DoodleView doodle = controller.doodleView;
                final String text = editor.text;
                final int color = editor.color;
                final int style = editor.fontStyle;
                final TextShape shape = new TextShape(doodle.getContext(), doodle.textTypeface, doodle.textSizeDefault);
                shape.setColor(color);
                shape.setText(text, style);
                shape.rotation += -doodle.rotationOffset;
                final float width = doodle.bounds.width();
                final float height = doodle.bounds.height();
                // The new text box is centered and spans 7/8 of the bounds width and 1/10 of its
                // height. For example, bounds of 800x1000 give a half width of 350 and a half
                // height of 50.
                final float halfWidth = width * 7f / 8f / 2f;
                final float halfHeight = height / 10f / 2f;
                shape.setRect(doodle.bounds,
                        doodle.bounds.centerX() - halfWidth,
                        doodle.bounds.centerY() - halfHeight,
                        doodle.bounds.centerX() + halfWidth,
                        doodle.bounds.centerY() + halfHeight);
                // Added like addShape does: an AddCommand is pushed for undo, the pending fields
                // are cleared, and the listener is told directly.
                doodle.shapes.add(shape);
                doodle.history.push(new DoodleHistory.AddCommand(shape));
                doodle.invalidate();
                doodle.currentShape = shape;
                doodle.pendingShape = null;
                doodle.pendingState = null;
                doodle.penMode = false;
                if (doodle.listener != null) {
                    doodle.listener.onShapeChanged(doodle.currentShape);
                }
            }
        } else {
            // Clears the flag showTextEditor set, whatever the outcome.
            textShape.dirty = false;
            if (TextUtils.isEmpty(editor.text)) {
                controller.doodleView.removeShape(textShape);
            } else {
                final DoodleView doodle = controller.doodleView;
                final String text = editor.text;
                final int color = editor.color;
                final int style = editor.fontStyle;
                // A history entry is pushed only when the text or color changed, and saveState
                // runs before the edits so undo restores the old values. A change of style alone
                // is applied without an undo entry.
                if (!text.equals(textShape.text) || textShape.strokePaint.getColor() != color) {
                    doodle.history.push(new DoodleHistory.ChangeCommand(textShape, textShape.saveState()));
                    textShape.setText(text, style);
                    textShape.setColor(color);
                    doodle.invalidate();
                    // When the edited shape is not the current one, modified is reset.
                    if (textShape != doodle.currentShape) {
                        doodle.modified = false;
                    }
                } else {
                    textShape.setText(text, style);
                    doodle.invalidate();
                }
            }
        }

        controller.colorPicker.setColor(editor.color);
        controller.doodleView.setStrokeColor(editor.color);
        controller.doodleView.invalidate();
        controller.listener.onExitEdit();

        // if the text editor is dismissed by tapping a icon,
        // reproduce the associated action.
        if (editor.touchX >= controller.shapeButton.getLeft() &&
                editor.touchX <= controller.shapeButton.getRight() &&
                editor.touchY >= controller.shapeButton.getTop() &&
                editor.touchY <= controller.shapeButton.getBottom()) {
            controller.toggleShapePicker();
        } else if (editor.touchX >= controller.penButton.getLeft() &&
                editor.touchX <= controller.penButton.getRight() &&
                editor.touchY >= controller.penButton.getTop() &&
                editor.touchY <= controller.penButton.getBottom() &&
                !controller.doodleView.penMode) {
            controller.togglePenMode();
        } else if (editor.touchX >= controller.textButton.getLeft() &&
                editor.touchX <= controller.textButton.getRight() &&
                editor.touchY >= controller.textButton.getTop() &&
                editor.touchY <= controller.textButton.getBottom()) {
            controller.doodleView.setCurrentShape(null);
        } else if (controller.cropButton.getVisibility() == View.VISIBLE &&
                editor.touchX >= controller.cropButton.getLeft() &&
                editor.touchX <= controller.cropButton.getRight() &&
                editor.touchY >= controller.cropButton.getTop() &&
                editor.touchY <= controller.cropButton.getBottom()) {
            controller.exitShapeMode();
        }
        controller.updateButtons();
    }
}
