// Stand-in for the vendor maps SDK's MapView (a renderer, not rebuilt): it draws nothing and keeps the camera and overlays so their logic runs.
package com.facebook.maps.tiles;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.NorviLin.maps.CameraUpdates;
import com.facebook.maps.overlay.CompassOverlay;
import com.facebook.maps.overlay.FloatAnimator;
import com.facebook.maps.overlay.LocationTracker;
import com.facebook.maps.overlay.MyLocationButton;
import com.facebook.maps.overlay.RotationOverlay;
import com.facebook.tiles.GeoPoint;
import com.facebook.tiles.Marker;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the vendor maps SDK's MapView: draws nothing, keeps the camera and overlays so their logic runs. */
public class MapView extends View {
    public interface LocationCallback {
        void onLocationUpdate(Location location);
    }

    public interface InfoViewFactory {
        View getInfoView(Marker marker);
    }

    public interface MyLocationButtonListener {
        boolean onMyLocationButtonClick();
    }

    public final ViewState viewState = new ViewState(this);
    public final MapView view = this;
    public final FloatAnimator scroller = FloatAnimator.ofFloat(0f, 1f);
    public final FloatAnimator gestureAnimator = FloatAnimator.ofFloat(0f, 1f);
    public final LocationTracker locationTracker;
    public final List<Overlay> overlays = new ArrayList<>();
    public InfoViewFactory infoViewFactory;
    public MyLocationButtonListener myLocationButtonListener;
    public CompassOverlay compassOverlay;
    public RotationOverlay rotationOverlay;
    public MyLocationButton locationButton;
    public int insetLeft;
    public int insetTop;
    public int insetRight;
    public int insetBottom;
    private final Projection projection = new Projection(this);

    public MapView(Context context) {
        super(context);
        locationTracker = new LocationTracker(context);
    }

    public final Projection getProjection() {
        return projection;
    }

    /** Centres the camera on the point at the zoom for a view of the given size. */
    public final void setCamera(int width, int height, GeoPoint center, int zoom) {
        viewState.update(width, height, center.latitude, center.longitude, zoom);
        invalidate();
    }

    public final void moveCamera(CameraUpdates update) {
        int zoom = Float.isNaN(update.zoom) ? viewState.zoom : (int) update.zoom;
        setCamera(viewState.viewWidth, viewState.viewHeight, update.target, zoom);
    }

    /** No animation here: the camera moves at once, then onDone (if any) runs. */
    public final void animateCamera(CameraUpdates update, int durationMs, Runnable onDone) {
        moveCamera(update);
        if (onDone != null) {
            onDone.run();
        }
    }

    public final boolean isLocationAvailable() {
        return locationTracker.lastLocation != null;
    }

    public final void addOverlay(Overlay overlay) {
        overlays.add(overlay);
        invalidate();
    }

    public final void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        invalidate();
    }
}
