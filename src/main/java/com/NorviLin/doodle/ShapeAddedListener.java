/*
 * Routes shapes chosen in the shape picker. Stickers go to the outer listener given to
 * DoodleController, and all other shapes are placed directly on the doodle through addShape, which
 * also closes the picker.
 */
package com.NorviLin.doodle;

import com.NorviLin.doodle.shape.DoodleShape;
import com.NorviLin.doodle.shape.StickerShape;
import com.NorviLin.doodle.shapepicker.ShapePicker;

final class ShapeAddedListener implements ShapePicker.Listener {
    private final DoodleController controller;

    private final ShapePicker.Listener listener;

    ShapeAddedListener(final DoodleController controller, final ShapePicker.Listener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void onShapeSelected(final DoodleShape shape) {
        final DoodleController controller = this.controller;
        final ShapePicker.Listener listener = this.listener;
        if (shape instanceof StickerShape) {
            listener.onShapeSelected(shape);
        } else {
            controller.addShape(shape);
        }
    }
}
