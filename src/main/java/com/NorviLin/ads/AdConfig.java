/*
 * Holds an immutable, named group of integer limits for placing ads, fixed at construction and
 * printed by toString.
 */
package com.NorviLin.ads;

// Named set of ad placement thresholds; non-positive values fall back to defaults.
public final class AdConfig {
    public final String name;

    public final int minStatuses;

    public final int minViewMedia;

    public final int viewMediaGap;

    public final int viewReelGap;

    public final int minMedia;
    public final int requestTimeGapSec;
    public final int minTimeGapSec;
    public final int viewSlots;

    /**
     * Parameter order differs from field order, and statusSlots is stored as viewSlots, so
     * positional callers must follow this list. Example: minMedia 0 or -5 becomes 20, while 7
     * stays 7.
     */
    public AdConfig(String name,
                    int minMedia,
                    int minStatuses,
                    int minTimeGapSec,
                    int requestTimeGapSec,
                    int statusSlots,
                    int minViewMedia,
                    int viewMediaGap,
                    int viewReelGap) {
        this.name = name;
        this.minMedia = minMedia > 0? minMedia: 20;
        this.minStatuses = minStatuses > 0? minStatuses: 4;
        // Both time gaps are in seconds, so the default 86400 is one day.
        this.minTimeGapSec = minTimeGapSec > 0? minTimeGapSec: 86400;
        this.requestTimeGapSec = requestTimeGapSec > 0? requestTimeGapSec: 86400;
        this.viewSlots = statusSlots > 0? statusSlots: 3;
        this.minViewMedia = minViewMedia > 0? minViewMedia: 3;
        this.viewMediaGap = viewMediaGap > 0? viewMediaGap: 4;
        this.viewReelGap = viewReelGap > 0? viewReelGap: 4;
    }

    @Override
    public final String toString() {
        // getClass().getSimpleName() always yields AdConfig here because the class is final.
        return getClass().getSimpleName()+" name="+name+"; minStatuses="+minStatuses+"; minMedia="+minMedia+"; minTimeGapSec="+minTimeGapSec+"; requestTimeGapSec="+requestTimeGapSec+"; viewSlots="+viewSlots+"; minViewMedia="+minViewMedia+"; viewMediaGap="+viewMediaGap+"; viewReelGap="+viewReelGap;
    }
}
