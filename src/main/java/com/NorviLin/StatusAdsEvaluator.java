/*
 * Turns the per-contact viewing counters gathered in a ViewerSession into ranking signals for the
 * AdRanker. It is built with the stats owner, the session, an optional TabSession and a timestamp,
 * and it runs once. For each contact with at least one status, it scores every active counter from
 * its age and delay and combines the results into a ViewerScore. The score decides two things:
 * whether the contact's raw string goes into the tab's skippedJids, and which of signals 3, 4 and
 * 5 are sent.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;

import java.util.Map;

public final class StatusAdsEvaluator
implements Runnable {
    private final StatusTabStats owner;
    private final StatusTabStats.ViewerSession viewer;
    private final StatusTabStats.TabSession tab;
    private final long timestamp;

    public StatusAdsEvaluator(StatusTabStats statusTabStats, StatusTabStats.ViewerSession viewerSession, StatusTabStats.TabSession tabSession, long timestamp) {
        this.owner = statusTabStats;
        this.viewer = viewerSession;
        this.tab = tabSession;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        StatusTabStats owner = this.owner;
        StatusTabStats.ViewerSession viewer = this.viewer;
        StatusTabStats.TabSession tab = this.tab;
        long timestamp = this.timestamp;
        ScoreParams params;
        // The tuning values are copied under the AppConfig class lock, so the whole loop uses one
        // consistent set even if the config changes meanwhile.
        synchronized (AppConfig.class) {
            params = new ScoreParams(AppConfig.scoreThreshold, AppConfig.scoreDurationExponent, AppConfig.scoreExponent, AppConfig.scoreImpressionExponent, AppConfig.scoreRemainderFactor, AppConfig.scoreViewCountExponent, AppConfig.scorePrimaryKindWeight, AppConfig.scoreSecondaryKindWeight, AppConfig.scorePrimaryValueWeight, AppConfig.scoreSecondaryValueWeight);
        }
        for (Map.Entry<Jid, StatusTabStats.ViewerStats> entry : viewer.viewerStats.entrySet()) {
            Jid key = entry.getKey();
            StatusTabStats.ViewerStats value = entry.getValue();
            // Contacts whose count is zero or negative produce no score, no signal and no skip
            // entry.
            if (value.count > 0) {
                StatusTabStats.ViewerStats.ViewerScore score = new StatusTabStats.ViewerStats.ViewerScore();
                int scoredCount = 0;
                int impressedCount = 0;
                int hasUnscored = 0;
                double total = 0.0;
                for (StatusTabStats.ViewerCounters counters : value.statsByKey.values()) {
                    if (counters.isActive) {
                        // A counter with zero totalAge cannot be scored. It only sets the flag
                        // that later removes the remainder term from the average's denominator.
                        if (counters.totalAge == 0L) {
                            hasUnscored = 1;
                        } else {
                            score.hasAny = true;
                            double age = counters.totalAge;
                            double delay = counters.totalDelay;
                            double threshold = params.threshold;
                            double viewFactor = 1.0;
                            // share of the expected duration, clamped to 1
                            double ratio = age < threshold ? 0.0
                                    : Math.min(Math.pow((age - params.threshold) / (Math.pow(delay + 1.0, params.durationExponent) - 1.0 - params.threshold),
                                    params.scoreExponent), 1.0);
                            // Worked example, taking the ratio first: age 10, threshold 2, delay
                            // 3, durationExponent 2 and scoreExponent 1 give (10-2)/(4^2-1-2) =
                            // 8/13 ≈ 0.615. A viewCount of 4 with viewCountExponent 0.5 then
                            // doubles it to ≈ 1.23; a viewCount of zero leaves the factor at 1.
                            int viewCount = counters.viewCount;
                            if (viewCount > 0) {
                                viewFactor = Math.pow(viewCount, params.viewCountExponent);
                            }
                            double weighted = ratio * viewFactor;
                            // Only reported values 1 and 3 carry an extra weight; any other value
                            // leaves the product unchanged.
                            if (counters.reportedValue.intValue() == 1) {
                                weighted *= params.primaryValueWeight;
                            } else if (counters.reportedValue.intValue() == 3) {
                                weighted *= params.secondaryValueWeight;
                            }
                            total += weighted;
                            // A counter counts as scored only if its weighted value is positive,
                            // so a ratio of 0 adds nothing to total and nothing to scoredCount.
                            scoredCount += weighted > 0.0 ? 1 : 0;
                        }
                        if (counters.impressions > 0) {
                            impressedCount++;
                        }
                    }
                }
                if (scoredCount <= 0 && impressedCount <= 0) {
                    score.hasImpressions = false;
                } else {
                    score.hasImpressions = true;
                    if (scoredCount > 0) {
                        int remaining = value.count - scoredCount;
                        // Example: count 5 and 2 scored give remaining 3; with remainderFactor 1
                        // the divisor is 2 + ln 3 ≈ 3.10. When remaining is 0, the log is negative
                        // infinity and max turns it into 0.
                        double average = total / (scoredCount + (hasUnscored != 0 ? 0.0 : Math.max(Math.log(params.remainderFactor * remaining), 0.0)));
                        // The primary kind weight needs a non-zero eventCount; kind 6 is weighted
                        // regardless.
                        if (value.kind == 1 && value.eventCount != 0) {
                            average *= params.primaryKindWeight;
                        } else if (value.kind == 6) {
                            average *= params.secondaryKindWeight;
                        }
                        score.count = remaining;
                        score.value = average;
                    }
                    // Example: 3 impressed counters with impressionExponent 0.5 give a weight of ≈
                    // 1.73.
                    score.weight = Math.pow(impressedCount, params.impressionExponent);
                }
                // hasAny means at least one active counter had a non-zero age; without one the
                // contact is only marked as skipped.
                if (!score.hasAny) {
                    if (tab != null) {
                        tab.skippedJids.add(key.rawString);
                    }
                    continue;
                }
                // A contact with hasAny set but nothing scored or impressed is neither skipped nor
                // signalled.
                if (score.hasImpressions) {
                    if (tab != null) {
                        tab.skippedJids.add(key.rawString);
                    }
                    // Signal 3 is always sent at strength 1.0; signals 4 and 5 follow only when
                    // their values are positive.
                    owner.statusAds.addSignal(key, 3, 1.0, timestamp);
                    if (score.value > 0.0) {
                        owner.statusAds.addSignal(key, 4, score.value, timestamp);
                    }
                    if (score.weight > 0.0) {
                        owner.statusAds.addSignal(key, 5, score.weight, timestamp);
                    }
                }
            }
        }
    }
}
