/*
 * Holds the state of a touch gesture in progress, such as positions, timing, scale span, velocity
 * and flags, together with touch thresholds read from the platform ViewConfiguration. Recognized
 * gestures go to a GestureListener. Two prebuilt tasks report a long press and a single tap at the
 * current focus point when they run.
 */
package com.facebook.maps.overlay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public final class TouchGestureHandler {

  public static interface GestureListener {
    public void onDrag(float dx, float dy);
    public void onCancel();
    public void onDragEnd(float x, float y);
    public void onFling(float x, float y, float totalDisplacement);
    public void onSingleTap(float x, float y);
    public void onDoubleTap(float x, float y);
    public void onDownPress();
    public void onUp();
    public void onLongPress(float x, float y);
    public void onPointerUp();
    public void onRotate(float fx, float fy, float angle, float previousAngle);
    public void onScale(float focusX, float focusY, float scaleFactor);
  }

  public float scaleFactor = 1.0f;

  public long lastTapTime;

  public GestureListener listener;
  public Matrix matrix;

  public float prevScaleFactor;

  public long eventTime;
  public float lastX;
  public float lastY;
  public float initialX;
  public float initialY;

  public final float[] pointerCoords = new float[2];
  public float focusX;
  public float focusY;

  public boolean pressed;

  public float velocityX;
  public int doubleTapTimeout;

  public int doubleTapSlop;

  public float lastSpan;
  public float spanDelta;
  public float baseScale = 1.0f;
  public float startScale = 1.0f;

  public float spanScale = 1.0f;
  public long downTime;

  public boolean multiTouch;
  public boolean dragging;
  public boolean inProgress;
  public boolean longPressFired;
  public int pointerCount;

  // Touch parameters.
  public final long longPressTimeout;
  public final int touchSlop;
  public boolean hasMultitouch;

  public VelocityTracker velocityTracker;
  public float minFlingVelocity;

  /**
   * Reads focusX and focusY when it runs, not when it is created or scheduled, so it reports the
   * latest focus point.
   */
  public final TaskRunner.Task longPressTask =
      new TaskRunner.Task() {
        @Override
        public final void run() {
          listener.onLongPress(focusX, focusY);
        }
      };

  public final TaskRunner.Task singleTapTask =
      new TaskRunner.Task() {
        @Override
        public final void run() {
          // Cleared before the callback, so the listener already sees the press as finished.
          pressed = false;
          listener.onSingleTap(focusX, focusY);
        }
      };

  public TouchGestureHandler(Context context, GestureListener l) {
    // Both tasks call this listener directly, so it must be set before either one runs.
    listener = l;

    ViewConfiguration vc = ViewConfiguration.get(context);
    touchSlop = vc.getScaledTouchSlop();
    // The two timeouts are unscaled milliseconds, while touchSlop, doubleTapSlop and
    // minFlingVelocity are pixel values scaled for the display.
    longPressTimeout = ViewConfiguration.getLongPressTimeout();
    doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    doubleTapSlop = vc.getScaledDoubleTapSlop();

    minFlingVelocity = vc.getScaledMinimumFlingVelocity();

    PackageManager pm = context.getPackageManager();
    // True only when the screen tracks several pointers independently.
    hasMultitouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
  }

}
