/*
 * Adapts a chunk-aware source for a video message to the player's interface by handing every call
 * straight to it. Status lines from the source pass through a check on the activity, so none reach
 * a screen that has ended.
 */
package com.NorviLin.videoplayback;

import android.net.Uri;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.chunkdatasource.ChunkAwareDataSource;
import com.NorviLin.protocol.media.VideoMessageBase;
import com.google.android.exoplayer2.j.e;
import com.google.android.exoplayer2.j.g;
import com.lanvedor.media.download.MediaItem;

import java.io.IOException;

/**
 * Data source of a video message that plays while its download fills the file; status lines stop
 * once the screen has ended.
 */
public final class VideoMessageDataSource implements e {
    private final ChunkAwareDataSource source;

    public VideoMessageDataSource(DialogToastActivity activity, VideoMessageBase message, PlaybackInfoCallback listener, MediaItem mediaItem) {
        // A null listener stays null. Otherwise isEnded is checked for each line rather than once
        // here, so lines stop as soon as the screen ends.
        source = new ChunkAwareDataSource(message, mediaItem.chunkSource, listener == null ? null : (text, downloading, visibility) -> {
            if (!activity.isEnded()) {
                listener.onPlaybackInfo(text, downloading, visibility);
            }
        });
    }

    @Override
    public long a(g dataSpec) throws IOException {
        return source.a(dataSpec);
    }

    @Override
    public int a(byte[] buffer, int offset, int length) throws IOException {
        return source.a(buffer, offset, length);
    }

    @Override
    public Uri a() {
        return source.a();
    }

    @Override
    public void b() throws IOException {
        source.b();
    }
}
