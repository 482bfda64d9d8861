/*
 * Wraps the ChunkSource that a video download writes into, so a player can read the file while it
 * is still arriving.
 */
package com.lanvedor.media.download;

import com.NorviLin.chunkedmedia.ChunkSource;

/** A media download that can be played while it runs: the chunk file it fills. */
public final class MediaItem {
    public final ChunkSource chunkSource;

    public MediaItem(ChunkSource chunkSource) {
        this.chunkSource = chunkSource;
    }
}
