/*
 * Sends per-contact tab signals to the AdRanker for one TabSession. Each seen contact gets signal
 * 1 if it was reported, and signal 2 unless StatusAdsEvaluator has put it in skippedJids.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;

final class StatusViewReporter
implements Runnable {
    private final StatusTabStats owner;
    private final StatusTabStats.TabSession tab;
    private final long timestamp;

    StatusViewReporter(StatusTabStats statusTabStats, StatusTabStats.TabSession tabSession, long timestamp) {
        this.owner = statusTabStats;
        this.tab = tabSession;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        StatusTabStats statusTabStats = this.owner;
        StatusTabStats.TabSession tabSession = this.tab;
        long timestamp = this.timestamp;
        for (String jidString : tabSession.seenJids) {
            // Each stored raw string is resolved back to a Jid through the shared resolver.
            Jid jid = statusTabStats.jidStore.resolve(jidString);
            if (tabSession.reportedJids.contains(jidString)) {
                statusTabStats.statusAds.addSignal(jid, 1, 1.0, timestamp, AppConfig.getSignalWeight());
            }
            // The two checks are independent, so a contact can get signal 1, signal 2, both, or
            // neither.
            if (tabSession.skippedJids.contains(jidString)) continue;
            statusTabStats.statusAds.addSignal(jid, 2, 1.0, timestamp, AppConfig.getSignalWeight());
        }
    }
}
