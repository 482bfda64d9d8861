/*
 * Forwards each shape the picker hands over to the fragment's doodleController, which must be set
 * by the time a shape is picked.
 */
package com.NorviLin.gallerypicker;

import com.NorviLin.doodle.shape.DoodleShape;
import com.NorviLin.doodle.shapepicker.ShapePicker;

/** Stickers picked in the shape picker are added to the page's doodle. */
final class DoodleEditCallback implements ShapePicker.Listener {
    private final MediaPreviewFragment fragment;

    DoodleEditCallback(MediaPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShapeSelected(DoodleShape shape) {
        this.fragment.doodleController.addShape(shape);
    }
}
