/*
 * Keeps the compass, rotation and my-location overlays of a MapView in step with the wanted state.
 * To show an overlay it creates one and adds it to the view; to hide one it removes it and nulls
 * the view's field. Those fields record what is installed, so a call that matches the current
 * state does nothing.
 */
package com.facebook.maps.tiles;

import com.facebook.maps.overlay.CompassOverlay;
import com.facebook.maps.overlay.MyLocationButton;
import com.facebook.maps.overlay.RotationOverlay;

/**
 * Adds and removes the map's control overlays.
 */
public final class OverlayManager {

    public boolean locationEnabled = true;

    protected OverlayManager(
            MapView view) {
        this.view = view;
    }

    public final void setCompassEnabled(boolean compassWanted) {
        if (compassWanted && view.compassOverlay == null) {
            view.compassOverlay = new CompassOverlay(view);
            view.addOverlay(view.compassOverlay);
        } else if (!compassWanted && view.compassOverlay != null) {
            view.removeOverlay(view.compassOverlay);
            // Nulling the field after removal lets a later enable create a fresh overlay.
            view.compassOverlay = null;
        }
    }

    public final void setRotationEnabled(boolean rotationWanted) {
        if (rotationWanted && view.rotationOverlay == null) {
            view.rotationOverlay = new RotationOverlay(view);
            view.addOverlay(view.rotationOverlay);
        } else if (!rotationWanted && view.rotationOverlay != null) {
            view.removeOverlay(view.rotationOverlay);
            view.rotationOverlay = null;
        }
    }

    public final void updateLocationOverlay() {
        // The button is wanted only when the flag is set and the view reports a location, so
        // clearing either one removes it on the next call.
        final boolean locationNowWanted = locationEnabled && view.isLocationAvailable();

        if (locationNowWanted && view.locationButton == null) {
            view.locationButton = new MyLocationButton(view);
            view.addOverlay(view.locationButton);
        } else if (!locationNowWanted && view.locationButton != null) {
            view.removeOverlay(view.locationButton);
            view.locationButton = null;
        }
    }

    private MapView view;
    boolean compassWanted;
    boolean rotationWanted;
    boolean locationWanted;
    boolean scaleWanted;
}
