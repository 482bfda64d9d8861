/*
 * Makes data sources for a video message. Each createDataSource call returns a new
 * VideoMessageDataSource built from the activity, the message, the media item and the listener
 * inherited from BaseDataSourceFactory.
 */
package com.NorviLin.chunkdatasource;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.protocol.media.VideoMessageBase;
import com.NorviLin.videoplayback.BaseDataSourceFactory;
import com.NorviLin.videoplayback.VideoMessageDataSource;
import com.google.android.exoplayer2.j.e;
import com.lanvedor.media.download.MediaItem;

public final class ChunkDataSourceFactory extends BaseDataSourceFactory {
    private final DialogToastActivity activity;
    private final MediaItem mediaItem;
    private final VideoMessageBase message;

    public ChunkDataSourceFactory(DialogToastActivity activity, VideoMessageBase message, MediaItem mediaItem)
    {
        super();
        this.message = message;
        this.activity = activity;
        this.mediaItem = mediaItem;
    }

    @Override
    public final e createDataSource()
    {
        // The listener field is read on each call, so every new source gets the value it has at
        // that moment.
        return new VideoMessageDataSource(activity, message, listener, mediaItem);
    }
}
