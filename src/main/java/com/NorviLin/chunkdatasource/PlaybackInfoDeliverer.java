/*
 * Runnable that ChunkAwareDataSource posts to the main thread; it reads the source's fields when
 * it runs, not when it is posted.
 */
package com.NorviLin.chunkdatasource;

import com.NorviLin.videoplayback.PlaybackStatusFormatter;

final class PlaybackInfoDeliverer implements Runnable {
    private final ChunkAwareDataSource source;

    PlaybackInfoDeliverer(ChunkAwareDataSource dataSource)
    {
        source = dataSource;
    }

    @Override
    public final void run()
    {
        // Nothing is delivered if callback or message is null.
        if (!(source.callback == null || source.message == null)) {
            int i = source.chunkSource.getState();
            // State 3 sends the formatted text (empty if null), the downloading flag and 1. Every
            // other state sends an empty string, false and 0.
            if (i == 3) {
                String s = PlaybackStatusFormatter.format(source.settings, source.config, source.contacts, source.database, source.message, source.chunkSource);
                source.callback.onPlaybackInfo(s == null ? "" : s, source.chunkSource.isDownloading(), 1);
            } else {
                source.callback.onPlaybackInfo("", false, 0);
            }
        }
    }
}
