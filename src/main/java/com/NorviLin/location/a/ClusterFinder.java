/*
 * Linear search that returns the first cluster with a member whose jid equals the target's, or
 * null when none does; selectClusters treats that null as a need to rebuild.
 */
package com.NorviLin.location.a;

import com.NorviLin.protocol.LocatedMessage;

import java.util.List;

final class ClusterFinder {
    static Cluster findCluster(List<Cluster> clusters, LocatedMessage target) {
        for (Cluster cluster : clusters) {
            List<LocatedMessage> markers = cluster.markers;
            for (LocatedMessage marker : markers) {
                if (!marker.jid.equals(target.jid)) continue;
                return cluster;
            }
        }
        return null;
    }
}
