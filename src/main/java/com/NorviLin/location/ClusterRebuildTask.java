/*
 * Rebuilds the owning map's participant list from scratch, in this order: reload, update statuses,
 * sort, lay out the rows, then notify the adapter and the selection.
 */
package com.NorviLin.location;

import java.util.Collections;

/**
 * Full-rebuild task: reloads all participants, recomputes statuses,
 * re-sorts them and refreshes the list layout.
 */
final class ClusterRebuildTask implements Runnable {
    private final LiveLocationMapBase owner;

    ClusterRebuildTask(LiveLocationMapBase owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        LiveLocationMapBase map = this.owner;
        // The flag stays set for the whole rebuild, so PendingUpdateTask keeps re-posting itself
        // instead of applying updates to half-built data.
        map.refreshInProgress = true;
        map.loadParticipants();
        map.updateStatus();
        Collections.sort(map.participants, new LiveLocationMapBase.ParticipantComparator(
            map.myAccount,
            map.jidMapper,
            map.contactStore,
            map.contactNameFormatter));
        map.setRowsLayout(false);
        map.participantAdapter.notifyDataSetChanged();
        map.notifySelectionChanged();
        map.refreshInProgress = false;
    }
}
