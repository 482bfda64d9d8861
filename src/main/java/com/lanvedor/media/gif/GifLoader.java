/*
 * Resolves a GIF for an upload: a file already at hand goes straight to the callback with the flag
 * false on the caller's thread, otherwise a GifLoadJob is queued through MediaLoader.enqueue to
 * fetch it by name.
 */
package com.lanvedor.media.gif;

import com.NorviLin.gif_search.GifSearchClient;
import com.lanvedor.media.MediaLoader;
import com.lanvedor.media.pipeline.FileTranscodeDispatcher;
import com.lanvedor.media.upload.UploadState;
import com.lanvedor.util.Preconditions;

import java.io.File;

public class GifLoader extends MediaLoader {

    public static volatile GifLoader instance;
    private final GifSearchClient gifSearch;

    public GifLoader(GifSearchClient gifSearch) {
        this.gifSearch = gifSearch;
    }

    public final void loadGif(UploadState uploadId, File gif, String gifName, int attribution, FileTranscodeDispatcher callback) {
        if (gif != null) {
            callback.onOutputFile(gif, false);
            return;
        }
        // A name is required only when the GIF has to be fetched.
        Preconditions.checkNotNull(gifName);
        enqueue(new GifLoadJob(this.gifSearch, uploadId, gifName, attribution, callback));
    }
}
