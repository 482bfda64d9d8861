/*
 * Draws the tracker's location as a blue dot with a white border, a fading accuracy halo and, when
 * the fix has a bearing, a direction arrow. A repeating FloatAnimator drives onAnimationUpdate,
 * which stores the fraction and pulse values and invalidates the overlay so that draw picks them
 * up on the next frame. Nothing is drawn while the tracker has no location.
 */
package com.facebook.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.view.animation.Animation;

import com.facebook.maps.tiles.MapView;
import com.facebook.maps.tiles.Overlay;
import com.facebook.maps.tiles.Projection;

public final class MyLocationDot extends Overlay implements FloatAnimator.Listener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();

    private final float baseRadius;
    private final float borderRadius;
    private final float outlineRadius;

    private final float arrowWidth;
    private final float arrowHeight;

    private final float minAccuracyRadius;
    private final float maxAccuracyRadius;

    private final Bounds viewBounds = new Bounds();

    public final FloatAnimator animator;

    private float animatedFraction;
    private float lastFraction;

    private float pulseAlpha;
    private boolean reverse;

    public MyLocationDot(MapView mapView) {
        super(mapView);
        zIndex = 3;
        elevation = 0f;
        baseRadius = 8f * density;
        borderRadius = 11f * density;
        // The grey outline is drawn first and reaches 1.5 unscaled pixels past the white border,
        // so only a thin grey ring shows.
        outlineRadius = borderRadius + 1.5f;

        arrowWidth = 12f * density;
        arrowHeight = 10f * density;

        minAccuracyRadius = 24f * density;
        maxAccuracyRadius = minAccuracyRadius * 2f;

        // Runs from 0 to 1 over 2100 ms and restarts without end.
        animator = FloatAnimator.ofFloat(0f, 1f);
        animator.repeatCount = Animation.INFINITE;
        animator.addListener(this);
        animator.setDuration(2100);
    }

    @Override
    public final void draw(Canvas canvas) {
        Location location = mapView.locationTracker.lastLocation;
        if (location == null) {
            return;
        }
        // The accuracy value is clamped between the two radii. At density 2 the range is 48 to 96,
        // so an accuracy of 30 is drawn at 48.
        float radius = Math.max(minAccuracyRadius, Math.min(maxAccuracyRadius, location.getAccuracy()));

        paint.setColor(0xff3B579D);
        // The halo grows while it fades: at fraction 0.25 it has a quarter of the radius and alpha
        // (1 - 0.25) * 255 = 191.
        paint.setAlpha((int) ((1f - animatedFraction) * 0xff));

        projection.updateBounds(viewBounds);
        double cx = Projection.longitudeToX(location.getLongitude());
        double cy = Projection.latitudeToY(location.getLatitude());
        // Moves the point by the whole number of x units that puts it at or just right of the
        // view's left edge. With minX 2.3 and cx 0.4, dx is ceil(1.9) = 2 and the dot lands at
        // 2.4.
        int dx = (int) Math.ceil(viewBounds.minX - cx);

        projection.geoToScreen(dx + cx, cy, screenPoint);
        float sx = screenPoint[0], sy = screenPoint[1];
        canvas.drawCircle(sx, sy, radius * animatedFraction, paint);

        paint.setColor(0xffcccccc);
        canvas.drawCircle(sx, sy, outlineRadius, paint);

        paint.setColor(0xffffffff);
        canvas.drawCircle(sx, sy, borderRadius, paint);

        paint.setColor(0xff3B579D);
        paint.setAlpha((int) (pulseAlpha * 0xff));
        canvas.drawCircle(sx, sy, baseRadius * pulseAlpha, paint);

        if (location.hasBearing()) {
            float rotation = projection.getRotation();
            float bearing = location.getBearing();
            canvas.save();
            // The arrow is built pointing straight up from the outline, so rotating by map
            // rotation plus bearing around the dot aims it; restore keeps the rotation off later
            // drawing.
            canvas.rotate(rotation + bearing, sx, sy);
            float left = sx - arrowWidth / 2f;
            float top = sy - outlineRadius;
            arrowPath.reset();
            arrowPath.moveTo(left, top);
            arrowPath.lineTo(left + arrowWidth / 2f, top - arrowHeight);
            arrowPath.lineTo(left + arrowWidth, top);
            arrowPath.lineTo(left + arrowWidth * .5f, top - arrowHeight * .25f);
            arrowPath.lineTo(left, top);
            arrowPath.close();
            canvas.drawPath(arrowPath, paint);
            canvas.restore();
        }
    }

    @Override
    public final void onAnimationUpdate(FloatAnimator animation) {
        animatedFraction = animation.fraction;
        // A drop in fraction marks a restart and flips reverse. pulseAlpha runs from 1 to 0.75 on
        // forward passes and from 0.75 back to 1 on reverse ones, so the dot's size and alpha
        // change smoothly across each restart.
        if (animatedFraction < lastFraction) {
            reverse = !reverse;
        }
        if (reverse) {
            pulseAlpha = 1f - (1f - animatedFraction) * .25f;
        } else {
            pulseAlpha = 1f - animatedFraction * .25f;
        }
        lastFraction = animatedFraction;
        invalidate();
    }
}
