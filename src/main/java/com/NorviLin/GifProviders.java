/*
 * Maps a GIF provider type to the value the stats events record: 1 and 2 pass through unchanged,
 * and any other type becomes null.
 */
package com.NorviLin;

/**
 * GIF provider types (1 provider A, 2 provider B) as the stats events record them.
 */
public final class GifProviders {
    public static Integer toStatsValue(int providerType) {
        return providerType == 1 || providerType == 2 ? providerType : null;
    }
}
