/*
 * Receives each transcode's outcome; both tasks here call it from onDone, on success and on
 * failure alike.
 */
package com.lanvedor.media.transcode;

/** Hears how a transcode ended. */
public interface TranscodeCallback {
    void onResult(TranscodeResult result);
}
