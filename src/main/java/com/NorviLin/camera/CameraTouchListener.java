/*
 * Shutter touch handling: a press records the time, asks CameraUi for a picture and schedules the
 * long-press runnable 1.1 s later. Lifting the finger or a cancel removes that runnable before it
 * fires and clears the long-press state.
 */
package com.NorviLin.camera;

import android.view.MotionEvent;
import android.view.View;

/** The shutter button: a tap takes a picture; holding it marks a long press once the camera is busy. */
final class CameraTouchListener implements View.OnTouchListener {
    final CameraUi owner;
    private final Runnable longPress = new LongPressRunnable(this);

    CameraTouchListener(CameraUi owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                owner.lastTouchTime = System.currentTimeMillis();
                owner.takePicture();
                view.postDelayed(longPress, 1100L);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.removeCallbacks(longPress);
                owner.setLongPressActive(false);
                return true;
            default:
                // Moves and other actions are not consumed.
                return false;
        }
    }
}
