/*
 * Draws the live-location participants on a tile map view. notifySelectionChanged first places the
 * camera through updateCamera if that hasn't happened, then rebuilds clusters from the projection
 * and replaces every marker with one per cluster. The mapLoaded flag, set only by updateCamera,
 * gates getProjection, so nothing is drawn until the camera has been placed. Each marker carries
 * its cluster as tag, which lets focusCluster move it in place, and a listener that selects the
 * cluster on tap.
 */
package com.NorviLin.location;

import android.app.Activity;

import com.NorviLin.AppConfig2;
import com.NorviLin.CallManager;
import com.NorviLin.ContactChangeNotifier;
import com.NorviLin.LocationCallbacks;
import com.NorviLin.MessageWorker;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.DefaultAvatars;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.Clock;
import com.NorviLin.core.PermissionManager;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.location.a.Cluster;
import com.NorviLin.location.a.MapProjection;
import com.NorviLin.maps.CameraUpdates;
import com.NorviLin.messaging.ConnectionRegistry;
import com.NorviLin.protocol.LocatedMessage;
import com.facebook.maps.tiles.MapView;
import com.facebook.maps.tiles.MarkerListener;
import com.facebook.tiles.Icon;
import com.facebook.tiles.Marker;
import com.facebook.tiles.MarkerOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The live-location map on the vendor tiles engine: one marker per cluster, camera fitted to the participants. */
final class FbLiveLocationMap extends LiveLocationMapBase {
    /**
     * Upper zoom bound, used both for a single point or target and as the clamp for a fitted zoom.
     */
    private static final int MAX_ZOOM = 17;
    private final MapView mapView;
    /**
     * After notifySelectionChanged, holds exactly one marker per cluster, in cluster order.
     */
    final List<Marker> markers = new ArrayList<>();

    FbLiveLocationMap(Activity activity, MapView mapView) {
        super(Clock.getInstance(), MessageWorker.getInstance(), AppConfig2.getInstance(), JidResolver.getInstance(),
                CallManager.getInstance(), ContactLoaderFactory.getInstance(), MapProvider.getInstance(),
                DefaultAvatars.getInstance(), ContactStore.getInstance(), ContactNames.getInstance(),
                StringResources.getInstance(), ContactChangeNotifier.instance, MessageStoreObservers.INSTANCE,
                PermissionManager.getInstance(), new LocationCallbacks(activity), LiveLocationManager.getInstance(),
                LocationUpdateScheduler.getInstance(), ConnectionRegistry.getInstance());
        this.mapView = mapView;
    }

    /** Null until the camera has been placed on a sized view. */
    @Override
    MapProjection getProjection() {
        return mapLoaded ? new MapProjection(mapView.getProjection()) : null;
    }

    @Override
    void applyMapPadding(float padding, boolean smooth) {
        // Truncated to whole pixels and stored as the view's bottom inset.
        mapView.insetBottom = (int) padding;
    }

    @Override
    void centerOnCluster(Cluster cluster) {
        mapView.moveCamera(CameraUpdates.newLatLng(MapProvider.toFacebookLatLng(cluster.getPosition())));
    }

    @Override
    public void focusParticipant(LocatedMessage participant) {
        LatLng position = new LatLng(participant.latitude, participant.longitude);
        // Never zooms out: keeps the current zoom when it is above 15.
        mapView.moveCamera(CameraUpdates.newLatLngZoom(MapProvider.toFacebookLatLng(position), Math.max(mapView.viewState.zoom, 15)));
        notifySelectionChanged();
    }

    /** Rebuilds the clusters for the current camera and puts one marker on the map for each. */
    @Override
    public void notifySelectionChanged() {
        // If the camera can't be placed yet because there is no target and no positioned
        // participant, the projection stays null and no markers are drawn.
        if (!mapLoaded) {
            updateCamera();
        }
        MapProjection projection = getProjection();
        if (projection == null) {
            return;
        }
        updateClusters(projection);
        // Every old overlay is removed before new ones are added, so markers never pile up across
        // calls.
        for (Marker marker : markers) {
            mapView.removeOverlay(marker);
        }
        markers.clear();
        // Holds the clusters lock while reading so other holders of that lock can't change the
        // list mid-loop.
        synchronized (clusters) {
            for (Cluster cluster : clusters) {
                MarkerOptions options = new MarkerOptions();
                options.position = MapProvider.toFacebookLatLng(cluster.getPosition());
                options.icon = new Icon(createMarkerBitmap(cluster));
                Marker marker = new Marker(mapView, options);
                // The tag is compared by identity in focusCluster to find this marker again.
                marker.tag = cluster;
                marker.listener = new ClusterMarkerListener(cluster);
                mapView.addOverlay(marker);
                markers.add(marker);
            }
        }
    }

    /** Fits the camera to the target participant, or else to every participant with a position. */
    @Override
    void updateCamera() {
        // Before layout the view reports zero size, so the display size stands in.
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = mapView.getHeight() > 0 ? mapView.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        LatLng target = targetLatLng();
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (LocatedMessage p : participants) {
            // Only participants with a positive timestamp count, and none do when a target exists,
            // since the target alone decides the camera.
            if (p != null && p.timestamp > 0L && target == null) {
                minX = Math.min(minX, com.facebook.maps.tiles.Projection.longitudeToX(p.longitude));
                maxX = Math.max(maxX, com.facebook.maps.tiles.Projection.longitudeToX(p.longitude));
                minY = Math.min(minY, com.facebook.maps.tiles.Projection.latitudeToY(p.latitude));
                maxY = Math.max(maxY, com.facebook.maps.tiles.Projection.latitudeToY(p.latitude));
            }
        }
        // Bounds still at their starting extremes mean no participant was included, so the camera
        // is left unplaced.
        if (target == null && minX > maxX) {
            return;
        }
        // The centre is the midpoint in projected x and y, converted back to degrees, not the
        // midpoint of raw latitudes.
        LatLng center = target != null ? target : new LatLng(com.facebook.maps.tiles.Projection.yToLatitude((minY + maxY) / 2),
                com.facebook.maps.tiles.Projection.xToLongitude((minX + maxX) / 2));
        int zoom = MAX_ZOOM;
        // A single point or a target has no span and keeps MAX_ZOOM. Otherwise the smaller
        // zoomLevel result for 80% of width and of height against the spans is used so both axes
        // fit, then floored and clamped: 12.7 gives 12, 20.3 gives 17, 0.4 gives 1.
        if (target == null && (maxX > minX || maxY > minY)) {
            double fit = Math.min(zoomLevel(width * 0.8, maxX - minX), zoomLevel(height * 0.8, maxY - minY));
            zoom = (int) Math.max(1, Math.min(MAX_ZOOM, Math.floor(fit)));
        }
        // Passing the size explicitly lets the camera be set before layout; afterwards
        // getProjection becomes non-null.
        mapView.setCamera(width, height, MapProvider.toFacebookLatLng(center), zoom);
        mapLoaded = true;
    }

    /** Moves the marker of a cluster whose members moved in place. */
    @Override
    void focusCluster(Cluster cluster) {
        for (Marker marker : markers) {
            if (marker.tag == cluster) {
                marker.setPosition(MapProvider.toFacebookLatLng(cluster.getPosition()));
            }
        }
    }

    private final class ClusterMarkerListener implements MarkerListener {
        private final Cluster cluster;

        ClusterMarkerListener(Cluster cluster) {
            this.cluster = cluster;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            selectCluster(cluster, true);
            // Reports the tap as consumed after selecting the cluster.
            return true;
        }

        @Override
        public boolean onInfoViewClick(Marker marker) {
            return false;
        }

        @Override
        public void onInfoTap(Marker marker) {
        }

        @Override
        public boolean onLongPress() {
            return false;
        }
    }
}
