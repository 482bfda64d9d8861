/*
 * Passes controller events to CameraUi by posting runnables on its main-looper handler.
 * focusPoints gains an entry on each focus start and loses its oldest entry on each result, so
 * starts and results pair up in order.
 */
package com.NorviLin.camera;

import android.graphics.PointF;

/** Camera events from the controller, handed to the UI thread of the owning CameraUi. */
public final class CameraCallback {
    final CameraUi owner;

    CameraCallback(CameraUi owner) {
        this.owner = owner;
    }

    public void onCameraReady() {
        owner.handler.post(new CameraReadyRunnable(this, owner.gestureListener));
    }

    public void onCameraError(int code) {
        owner.handler.post(new CameraErrorRunnable(this, code));
    }

    public void onFocusStart(float x, float y) {
        owner.focusPoints.add(new PointF(x, y));
        owner.handler.post(new FocusRunnable(this, x, y));
    }

    public void onFocusResult(boolean success) {
        // The empty check covers a result that arrives with no recorded start.
        if (!owner.focusPoints.isEmpty()) {
            owner.focusPoints.remove(0);
        }
        owner.handler.post(new FocusResultRunnable(this, success));
    }
}
