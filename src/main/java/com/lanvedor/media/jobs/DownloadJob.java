/*
 * Media job that keeps the document message it was built from; its type code 2 makes
 * MediaJob.isTranscodable return false.
 */
package com.lanvedor.media.jobs;

import com.NorviLin.config.RateConfigSource;
import com.NorviLin.protocol.media.DocumentMessage;
import com.lanvedor.media.upload.UploadState;

public final class DownloadJob extends MediaJob {
    public final DocumentMessage protocolMessage;
    /**
     * Volatile, so a value written on one thread is seen by reads on other threads.
     */
    public volatile boolean running;

    public DownloadJob(MediaJobParams spec, UploadState mediaJob,
                       DocumentMessage protoMsg, RateConfigSource rateLimiterConfig) {
        super(spec, mediaJob, rateLimiterConfig);
        this.protocolMessage = protoMsg;
    }

    @Override
    public final int getType() {
        return 2;
    }
}
