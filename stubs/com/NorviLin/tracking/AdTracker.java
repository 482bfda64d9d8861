package com.NorviLin.tracking;

/** Stands in for the ads SDK's conversion tracker, which is not rebuilt: it tracks nothing. */
public final class AdTracker {
    private static final AdTracker INSTANCE = new AdTracker();

    private AdTracker() {
    }

    public static AdTracker getInstance() {
        return INSTANCE;
    }
}
