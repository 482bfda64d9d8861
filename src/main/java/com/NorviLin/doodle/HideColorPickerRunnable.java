/*
 * Posted by showTextEditor to hide the color picker after 200 ms, with no slide animation.
 */
package com.NorviLin.doodle;

import android.view.View;

final class HideColorPickerRunnable implements Runnable {
    private final DoodleController controller;

    HideColorPickerRunnable(final DoodleController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.controller.colorPicker.setVisibility(View.INVISIBLE);
    }
}
