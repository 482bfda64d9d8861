/*
 * Receives the end of a download: either the finished file with its media, or a failure flag.
 */
package com.lanvedor.media.download;

import com.lanvedor.MediaData;

/** Hears how a media download ended. */
public interface DownloadListener {
    void onComplete(DownloadResult result, MediaData media);

    /** permanent: trying again will not help (the file is gone or does not match its hashes). */
    void onFailed(boolean permanent);
}
