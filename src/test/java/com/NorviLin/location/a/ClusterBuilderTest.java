/*
 * Checks ClusterBuilder on a map camera centred on the first point at zoom 15. Two points about
 * ten metres apart fall into one cluster, while a point more than a kilometre away stays alone.
 */
package com.NorviLin.location.a;

import static org.junit.Assert.assertEquals;

import com.NorviLin.core.Clock;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.location.MapProvider;
import com.NorviLin.protocol.LocatedMessage;
import com.facebook.maps.tiles.MapView;
import com.facebook.tiles.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClusterBuilderTest {
    private static LocatedMessage point(String user, double lat, double lng) {
        LocatedMessage message = new LocatedMessage(JidResolver.getInstance().resolve(user + "@" + JidUtils.USER_SERVER));
        message.latitude = lat;
        message.longitude = lng;
        message.timestamp = Clock.getInstance().now();
        return message;
    }

    @Test
    public void nearbyPointsShareOneCluster() {
        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        mapView.setCamera(400, 400, new GeoPoint(48.8566, 2.3522), 15);
        LocatedMessage a = point("111", 48.8566, 2.3522);
        LocatedMessage b = point("222", 48.8567, 2.3523);
        LocatedMessage far = point("333", 48.8650, 2.3700);
        // Members are ordered by comparing jids. The two 40f values and MapProvider are passed to
        // the builder as given.
        ClusterBuilder builder = new ClusterBuilder((x, y) -> x.jid.compareTo(y.jid), 40f, 40f, MapProvider.getInstance());

        // The input lists far and b before a, so the sorted order asserted below cannot come from
        // input order.
        List<Cluster> clusters = builder.buildClusters(Arrays.asList(far, b, a), new MapProjection(mapView.getProjection()), null);

        assertEquals(2, clusters.size());
        Cluster near = clusters.get(0).markers.size() == 2 ? clusters.get(0) : clusters.get(1);
        // a comes before b although b was passed first, so members are sorted by the comparator.
        // The key joins the member jids in that same order with a bar.
        assertEquals(Arrays.asList(a, b), near.markers);
        assertEquals(a.jid + "|" + b.jid, near.key);
        assertEquals(1, near.recent);
    }
}
