/*
 * Frame layout that creates a tiles-engine MapView in setup, places one marker at the point and
 * centres the camera on it at zoom 15. setup must run before setLocation, because both the map and
 * the marker are made there. Size changes re-centre the camera on the marker's position.
 */
package com.NorviLin.location;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.maps.tiles.MapView;
import com.facebook.tiles.Icon;
import com.facebook.tiles.Marker;
import com.facebook.tiles.MarkerOptions;
import com.google.android.gms.maps.model.LatLng;

/** A small static map of one place: the tiles-engine map centred on a pin. */
public class WaMapView extends FrameLayout {
    private static final int ZOOM = 15;
    private MapView mapView;
    private Marker marker;

    public WaMapView(Context context) {
        super(context);
    }

    /** Creates the map centred on the point with a pin in the given icon (the default pin when null). */
    public void setup(MapProvider mapProvider, LatLng point, Icon markerIcon) {
        mapView = new MapView(getContext());
        addView(mapView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        MarkerOptions options = new MarkerOptions();
        options.position = MapProvider.toFacebookLatLng(point);
        if (markerIcon != null) {
            options.icon = markerIcon;
        }
        marker = new Marker(mapView, options);
        mapView.addOverlay(marker);
        setLocation(point);
    }

    public void setLocation(LatLng point) {
        marker.setPosition(MapProvider.toFacebookLatLng(point));
        // Before layout the width and height are 0, so at least 1 is passed; onSizeChanged then
        // sets the camera again with the real size.
        mapView.setCamera(Math.max(getWidth(), 1), Math.max(getHeight(), 1), MapProvider.toFacebookLatLng(point), ZOOM);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // mapView is null until setup, and a zero size is skipped.
        if (mapView != null && w > 0 && h > 0) {
            mapView.setCamera(w, h, marker.getPosition(), ZOOM);
        }
    }
}
