package com.facebook.maps.tiles;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.facebook.tiles.GeoPoint;

/** Stand-in for the vendor maps SDK's MapView: draws nothing, keeps the camera so the projection math runs. */
public class MapView extends View {
    public interface LocationCallback {
        void onLocationUpdate(Location location);
    }

    public final ViewState viewState = new ViewState();
    public int insetLeft;
    public int insetTop;
    public int insetRight;
    public int insetBottom;
    private final Projection projection = new Projection(this);

    public MapView(Context context) {
        super(context);
    }

    public final Projection getProjection() {
        return projection;
    }

    /** Centres the camera on the point at the zoom for a view of the given size. */
    public final void setCamera(int width, int height, GeoPoint center, int zoom) {
        viewState.update(width, height, center.latitude, center.longitude, zoom);
    }
}
