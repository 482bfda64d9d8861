/*
 * Groups located messages into screen-space clusters and checks whether new updates still fit the
 * existing ones. buildClusters projects each point to pixels and splits the points into columns no
 * wider than maxDx, then splits each column into runs no taller than maxDy, making one Cluster per
 * run. selectClusters maps each update to the cluster holding its jid. It returns null whenever an
 * update breaks that cluster's recency, distance or overlap rules, which tells the caller a full
 * rebuild is needed.
 */
package com.NorviLin.location.a;

import android.graphics.Point;
import android.support.v4.util.Pair;

import com.NorviLin.location.MapProvider;
import com.NorviLin.protocol.LocatedMessage;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ClusterBuilder {
    private final float maxDy;
    private final float maxDx;
    private final Comparator<LocatedMessage> pointComparator;
    private final MapProvider timeWindow;

    public ClusterBuilder(Comparator<LocatedMessage> pointComparator, float maxDx, float maxDy, MapProvider timeWindow) {
        this.maxDx = maxDx;
        this.maxDy = maxDy;
        this.pointComparator = pointComparator;
        this.timeWindow = timeWindow;
    }

    public final List<Cluster> buildClusters(List<LocatedMessage> points, MapProjection projection, LocatedMessage excluded) {
        List<Pair<LocatedMessage, Point>> projected = new ArrayList<Pair<LocatedMessage, Point>>();
        int i = 0;
        while (i < points.size()) {
            LocatedMessage message = points.get(i);
            Point screenPoint = projection.toPoint(new LatLng(message.latitude, message.longitude));
            projected.add(Pair.create(message, screenPoint));
            ++i;
        }
        Collections.sort(projected, XComparator.byX);
        ArrayList<List<Pair<LocatedMessage, Point>>> xGroups = new ArrayList<List<Pair<LocatedMessage, Point>>>();
        // MIN_VALUE makes the first non-excluded point always start a group. A new group opens
        // when x exceeds the group's first x plus maxDx, e.g. with maxDx 10 the xs 0, 5, 12, 25
        // form {0, 5}, {12}, {25}.
        int xCursor = Integer.MIN_VALUE;
        i = 0;
        while (i < projected.size()) {
            Pair<LocatedMessage, Point> entry = projected.get(i);
            // The excluded message is matched by reference and kept out of every group.
            if (entry.first != excluded) {
                if ((float)xCursor + this.maxDx < entry.second.x) {
                    xCursor = entry.second.x;
                    xGroups.add(new ArrayList<Pair<LocatedMessage, Point>>());
                }
                xGroups.get(xGroups.size() - 1).add(entry);
            }
            ++i;
        }
        ArrayList<List<LocatedMessage>> yGroups = new ArrayList<List<LocatedMessage>>();
        int groupIndex = 0;
        while (groupIndex < xGroups.size()) {
            List<Pair<LocatedMessage, Point>> xGroup = xGroups.get(groupIndex);
            // The same anchored sweep runs on y inside each column, so every final group fits in a
            // maxDx by maxDy box.
            Collections.sort(xGroup, YComparator.byY);
            int yCursor = Integer.MIN_VALUE;
            int pointIndex = 0;
            while (pointIndex < xGroup.size()) {
                Pair<LocatedMessage, Point> entry = xGroup.get(pointIndex);
                if (entry.first != excluded) {
                    if ((float)yCursor + this.maxDy < entry.second.y) {
                        yCursor = entry.second.y;
                        yGroups.add(new ArrayList<LocatedMessage>());
                    }
                    yGroups.get(yGroups.size() - 1).add(entry.first);
                }
                ++pointIndex;
            }
            ++groupIndex;
        }
        // The excluded message, when given, always becomes its own one-member cluster, appended
        // last.
        if (excluded != null) {
            ArrayList<LocatedMessage> singleton = new ArrayList<LocatedMessage>();
            singleton.add(excluded);
            yGroups.add(singleton);
        }
        ArrayList<Cluster> clusters = new ArrayList<Cluster>();
        int clusterIndex = 0;
        while (clusterIndex < yGroups.size()) {
            List<LocatedMessage> group = yGroups.get(clusterIndex);
            // The supplied comparator decides which member comes first, and that member becomes
            // the cluster's representative and its recency source.
            Collections.sort(group, this.pointComparator);
            clusters.add(new Cluster(group, 0, this.timeWindow));
            ++clusterIndex;
        }
        return clusters;
    }

    /**
     * Returns the set of clusters touched by the messages, or null as soon as one message cannot
     * be applied; an empty message list gives an empty set.
     */
    public final Set<Cluster> selectClusters(MapProjection projection, List<Cluster> clusters, List<LocatedMessage> messages) {
        HashSet<Cluster> result = new HashSet<Cluster>();
        int messageIndex = 0;
        while (messageIndex < messages.size()) {
            LocatedMessage message = messages.get(messageIndex);
            Cluster cluster = ClusterFinder.findCluster(clusters, message);
            if (cluster == null) {
                return null;
            }
            // Clusters of kind 1 accept any update without the checks below.
            if (cluster.kind == 1) {
                result.add(cluster);
                ++messageIndex;
                continue;
            }
            // Recency must match the cluster's. A cluster built by the one-point constructor has
            // recent 2, so a recent message never matches it.
            if (this.timeWindow.isRecent(message.timestamp) != (cluster.recent == 1)) {
                return null;
            }
            boolean compatible = false;
            if (cluster.markers.size() == 1) {
                compatible = true;
            } else {
                Point messagePoint = projection.toPoint(new LatLng(message.latitude, message.longitude));
                Point centerPoint = projection.toPoint(cluster.center());
                // A multi-member cluster tolerates up to 1.5 times the grouping distance from its
                // center, e.g. maxDx 40 allows under 60 pixels.
                boolean closeX = Math.abs(messagePoint.x - centerPoint.x) < this.maxDx * 1.5;
                boolean closeY = Math.abs(messagePoint.y - centerPoint.y) < this.maxDy * 1.5;
                compatible = closeX && closeY;
            }
            if (!compatible) {
                return null;
            }
            if (this.overlapsOtherCluster(projection, clusters, cluster)) {
                return null;
            }
            result.add(cluster);
            ++messageIndex;
        }
        return result;
    }

    /**
     * True when another cluster's center lies strictly within maxDx and maxDy of the target's
     * center; clusters of kind 1 with at most two members are ignored.
     */
    private boolean overlapsOtherCluster(MapProjection projection, List<Cluster> clusters, Cluster target) {
        Point targetPoint = projection.toPoint(target.center());
        int i = 0;
        while (i < clusters.size()) {
            Cluster other = clusters.get(i);
            if (other != target) {
                boolean isSingleton = other.markers.size() <= 2 && 1 == other.kind;
                if (!isSingleton) {
                    Point otherPoint = projection.toPoint(other.center());
                    boolean closeX = (float)Math.abs(otherPoint.x - targetPoint.x) < this.maxDx;
                    boolean closeY = (float)Math.abs(otherPoint.y - targetPoint.y) < this.maxDy;
                    if (closeX && closeY) {
                        return true;
                    }
                }
            }
            ++i;
        }
        return false;
    }
}
