/*
 * Turns a pinch gesture into camera zoom. Calls come as startZoom, then zoom for each gesture
 * update, then endZoom. Each update scales the factor onto the controller's integer zoom steps,
 * updates the ZoomView label and passes the step to the owner. The overlay then hides one second
 * after the gesture ends.
 */
package com.NorviLin.camera;

import android.view.View;
import java.util.Locale;

/** Pinch zoom: maps the gesture's zoom factor onto the camera's zoom steps and shows it. */
final class ZoomListener {
    final CameraUi owner;

    ZoomListener(CameraUi owner) {
        this.owner = owner;
    }

    void startZoom(float zoom) {
        if (owner.cameraController.isZoomSupported()) {
            ZoomView zoomView = owner.zoomView;
            // A pending hide from the previous gesture is cancelled so the label doesn't vanish
            // mid-pinch.
            zoomView.removeCallbacks(zoomView.hideRunnable);
            zoomView.setVisibility(View.VISIBLE);
            zoom(zoom);
        }
    }

    void zoom(float zoom) {
        CameraController controller = owner.cameraController;
        if (!controller.isZoomSupported()) {
            return;
        }
        ZoomView zoomView = owner.zoomView;
        float scale = Math.min(zoom, zoomView.getMaxScale());
        int max = controller.getMaxZoom();
        // Factor 1 maps to step 0 and the view's max scale to getMaxZoom(): with max scale 4 and
        // 30 steps, a factor of 2.5 gives round(1.5 / 3 × 30) = 15. A factor under 1 gives a
        // negative step, left to clampZoom.
        int step = controller.clampZoom(Math.round((scale - 1.0F) / (zoomView.getMaxScale() - 1.0F) * max));
        zoomView.scale = scale;
        zoomView.text = String.format(Locale.US, "x%.1f", scale);
        zoomView.invalidate();
        owner.setZoom(step);
    }

    void endZoom() {
        owner.zoomView.postDelayed(owner.zoomView.hideRunnable, 1000L);
    }
}
