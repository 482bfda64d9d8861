package com.facebook.maps.tiles;

import com.facebook.tiles.Marker;

/** Stand-in for the vendor maps SDK's marker callbacks; a true result consumes the event. */
public interface MarkerListener {
    boolean onMarkerClick(Marker marker);

    boolean onInfoViewClick(Marker marker);

    void onInfoTap(Marker marker);

    boolean onLongPress();
}
