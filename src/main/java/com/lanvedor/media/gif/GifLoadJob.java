/*
 * Background job that fetches a named GIF through GifSearchClient and hands the resulting file, or
 * null when the fetch fails, to the dispatcher with the flag true; GifLoader.loadGif creates it
 * only when it was given no local file.
 */
package com.lanvedor.media.gif;

import com.NorviLin.gif_search.GifSearchClient;
import com.lanvedor.media.MediaJob;
import com.lanvedor.media.pipeline.FileTranscodeDispatcher;
import com.lanvedor.media.upload.UploadState;
import com.lanvedor.util.Log;

import java.io.File;

final class GifLoadJob implements MediaJob {

    private final GifSearchClient gifSearch;
    private final UploadState state;
    private final String gifName;
    private final int attribution;
    private final FileTranscodeDispatcher callback;

    GifLoadJob(GifSearchClient client, UploadState uploadId, String gifName, int attribution, FileTranscodeDispatcher callback) {
        this.gifSearch = client;
        this.state = uploadId;
        this.gifName = gifName;
        this.attribution = attribution;
        this.callback = callback;
    }

    @Override
    public final UploadState getState() {
        return this.state;
    }

    @Override
    public final void run() {
        File gif = this.gifSearch.getGif(this.gifName, this.attribution);
        if (gif == null) {
            Log.e("MediaLoadGifJob/failed to load, name: " + this.gifName + ", attribution:" + this.attribution);
        }
        // The callback runs even after a failed fetch, so the dispatcher must accept a null file.
        this.callback.onOutputFile(gif, true);
    }
}
