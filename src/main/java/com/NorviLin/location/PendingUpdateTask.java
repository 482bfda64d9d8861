/*
 * Applies queued participant location updates to the map's existing clusters in one batch. The
 * task waits while a full rebuild runs, and falls back to postRefresh when the clusterer cannot
 * place every update.
 */
package com.NorviLin.location;

import com.NorviLin.location.a.Cluster;
import com.NorviLin.location.a.MapProjection;
import com.NorviLin.protocol.LocatedMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Waits while a refresh is in progress, then drains queued participant
 * updates and applies them to existing clusters if possible; otherwise
 * requests a full refresh.
 */
final class PendingUpdateTask implements Runnable {
    private final LiveLocationMapBase owner;

    PendingUpdateTask(LiveLocationMapBase owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        LiveLocationMapBase map = this.owner;
        // While a rebuild is running, the task re-posts itself every 500 ms until the flag clears.
        if (map.refreshInProgress) {
            map.mainHandler.postDelayed(map.pendingUpdateTask, 500L);
            return;
        }
        // Drops any other queued copy of this task, so this run alone consumes the current batch.
        map.mainHandler.removeCallbacks(map.pendingUpdateTask);
        List<LocatedMessage> batch = new ArrayList<LocatedMessage>();
        Map<String, LocatedMessage> pending = map.pendingParticipants;
        // The copy and the clear happen under the map's lock, so updates added afterwards wait for
        // the next run.
        synchronized (pending) {
            batch.addAll(pending.values());
            pending.clear();
        }
        if (batch.isEmpty()) {
            return;
        }
        MapProjection projection = map.getProjection();
        if (projection == null) {
            return;
        }
        Set<Cluster> selected = map.clusterer.selectClusters(projection, map.clusters, batch);
        // Null means some update fits no existing cluster, so the incremental path is abandoned
        // for a full refresh.
        if (selected == null) {
            map.postRefresh();
            return;
        }
        Iterator<Cluster> iter = selected.iterator();
        while (iter.hasNext()) {
            Cluster cluster = iter.next();
            map.focusCluster(cluster);
        }
        map.resetMapPosition();
        map.participantAdapter.notifyDataSetChanged();
    }
}
