package com.facebook.maps.overlay;

import com.facebook.maps.tiles.MapView;
import com.facebook.maps.tiles.Overlay;

/** Stand-in for the vendor maps SDK's CompassOverlay control (not rebuilt: draws nothing). */
public final class CompassOverlay extends Overlay {
    public CompassOverlay(MapView mapView) {
        super(mapView);
    }
}
