/*
 * A download in progress: listeners can be added while it runs, and cancel asks it to stop.
 */
package com.lanvedor.media.download;

/** A running media download that listeners can join and that can be cancelled. */
public interface Download {
    void addListener(DownloadListener listener);

    /** The listener the download was started with, or null. */
    DownloadListener getListener();

    void cancel();
}
