/*
 * Base for factories whose createDataSource VideoPlayer calls each time it builds a decoder.
 */
package com.NorviLin.videoplayback;

import com.google.android.exoplayer2.j.e;

/** Makes the player's data sources; listener receives the status line of each. */
public abstract class BaseDataSourceFactory {
    public PlaybackInfoCallback listener;

    public abstract e createDataSource();
}
