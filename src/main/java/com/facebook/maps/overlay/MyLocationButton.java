/*
 * Draws a square location button in the top-right corner of the map, inside the map insets. A tap
 * centers the camera on the tracker's last location unless a registered listener handles the
 * click. draw recomputes the button's edges on every frame, and hitTest, onTouchMove and onTap use
 * those stored edges, so hit testing follows the most recent draw. The pressed flag picks the
 * background shade: hitTest sets it, and it is cleared when a touch leaves the button or ends.
 */
package com.facebook.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;

import com.NorviLin.maps.CameraUpdates;
import com.facebook.maps.tiles.MapView;
import com.facebook.maps.tiles.Overlay;
import com.facebook.tiles.GeoPoint;

public final class MyLocationButton extends Overlay {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // All dimensions adjusted by density scalar.
    private float margin = 12f * density;
    private float buttonSize = 37f * density;
    private float thinStroke = .5f * density;
    private float strokeWidth = 2f * density;
    private float dotRadius = 5f * density;
    private float ringRadius = 8f * density;
    private float tickLength = 3f * density;      // Length of compass ticks (from ring outward).

    // Extra padding for obtaining touch events.
    private final float touchSize = 48f * density;
    private float touchPadding;

    private boolean pressed;

    private float rightEdge, topEdge;
    private float buttonCenterX, buttonCenterY; // Center of button.
    private float arrowLength;                  // Length of arrow from center of button.

    public MyLocationButton(MapView mapView) {
        super(mapView);
        zIndex = 5;
        elevation = 3;
        // This padding is added on each side to grow the 37-unit button to the 48-unit touch
        // target: (48 - 37) / 2 = 5.5 units, times density.
        touchPadding = (touchSize - buttonSize) / 2f;
        visible = false; // Hidden by default.
    }

    @Override
    public final void draw(Canvas canvas) {
        rightEdge = mapView.view.getWidth() - margin - mapView.insetRight;
        topEdge = mapView.insetTop + margin;

        buttonCenterX = rightEdge - buttonSize / 2f;
        buttonCenterY = topEdge + buttonSize / 2f;

        // =====================================
        // Draw button background.
        // =====================================

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? 0xffdddddd : 0xffffffff);
        // setColor also replaces the alpha, so this 230 alpha applies only to the background; the
        // next setColor makes the icon opaque again.
        paint.setAlpha(230);
        canvas.drawRect(rightEdge - buttonSize, topEdge, rightEdge, topEdge + buttonSize, paint);

        // =====================================
        // Draw circle button:
        // =====================================

        // Dot in middle of circle.
        paint.setColor(0xff888888);
        canvas.drawCircle(buttonCenterX, buttonCenterY, dotRadius, paint);

        // Thicker outer ring.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(buttonCenterX, buttonCenterY, ringRadius, paint);

        // Each tick runs from the ring outward to ringRadius + tickLength, which is 8 + 3 = 11
        // units from the center before density scaling.
        arrowLength = ringRadius + tickLength;

        // Ticks in all 4 directions.
        canvas.drawLine(buttonCenterX, buttonCenterY - ringRadius, buttonCenterX, buttonCenterY - arrowLength, paint);
        canvas.drawLine(buttonCenterX, buttonCenterY + ringRadius, buttonCenterX, buttonCenterY + arrowLength, paint);
        canvas.drawLine(buttonCenterX - ringRadius, buttonCenterY, buttonCenterX - arrowLength, buttonCenterY, paint);
        canvas.drawLine(buttonCenterX + ringRadius, buttonCenterY, buttonCenterX + arrowLength, buttonCenterY, paint);

        // =====================================
        // Draw thin gray border around button.
        // =====================================

        paint.setStrokeWidth(thinStroke);
        paint.setColor(0xffcccccc);
        canvas.drawRect(rightEdge - buttonSize, topEdge, rightEdge, topEdge + buttonSize, paint);
    }

    @Override
    public final boolean onTap(float x, float y) {
        // Any running gesture animation is stopped whether or not the camera moves afterwards.
        mapView.view.gestureAnimator.cancel();

        // Unless a listener handles the click, center on the last known location.
        if (mapView.myLocationButtonListener == null || !mapView.myLocationButtonListener.onMyLocationButtonClick()) {
            Location loc = mapView.locationTracker.lastLocation;
            if (loc != null) {
                // Centers on the last fix at zoom 15; without a fix the tap is still consumed and
                // nothing moves.
                mapView.moveCamera(CameraUpdates.newLatLngZoom(new GeoPoint(loc.getLatitude(), loc.getLongitude()), 15f));
            }
        }
        return true;
    }

    @Override
    public final int hitTest(float x, float y) {
        // Returns 2 for a hit on the drawn square, 1 for a hit only in the surrounding
        // touchPadding band and 0 for a miss; either kind of hit marks the button pressed.
        if (x >= (rightEdge - buttonSize) && x <= rightEdge &&
                y >= topEdge && y <= (topEdge + buttonSize)) {
            pressed = true;
            return 2;
        }
        if (x >= (rightEdge - buttonSize - touchPadding) && x <= (rightEdge + touchPadding) &&
                y >= (topEdge - touchPadding) && y <= (topEdge + buttonSize + touchPadding)) {
            pressed = true;
            return 1;
        }
        pressed = false;
        return 0;
    }

    @Override
    public final boolean onTouchMove(float x, float y) {
        // Leaving the drawn square releases the press and redraws, even while the touch is still
        // inside the padding band; the event is consumed only when that happens.
        if (pressed && (x < (rightEdge - buttonSize) || x > rightEdge ||
                y < topEdge || y > (topEdge + buttonSize))) {
            pressed = false;
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public final void onStateChanged() {
        invalidate();
    }

    @Override
    public final void onTouchEnd() {
        pressed = false;
        invalidate();
    }
}
