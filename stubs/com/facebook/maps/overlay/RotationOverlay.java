package com.facebook.maps.overlay;

import com.facebook.maps.tiles.MapView;
import com.facebook.maps.tiles.Overlay;

/** Stand-in for the vendor maps SDK's RotationOverlay control (not rebuilt: draws nothing). */
public final class RotationOverlay extends Overlay {
    public RotationOverlay(MapView mapView) {
        super(mapView);
    }
}
