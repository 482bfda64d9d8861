/*
 * A runnable job that also exposes the UploadState it serves, which is how a loader finds it.
 */
package com.lanvedor.media;

import com.lanvedor.media.upload.UploadState;

/** Background work for one media upload. */
public interface MediaJob extends Runnable {
    UploadState getState();
}
