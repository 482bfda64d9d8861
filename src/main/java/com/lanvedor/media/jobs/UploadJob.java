/*
 * Media job for an upload that also keeps a source tag; its type code 1 makes
 * MediaJob.isTranscodable return true.
 */
package com.lanvedor.media.jobs;

import com.NorviLin.config.RateConfigSource;
import com.lanvedor.media.upload.UploadState;

public final class UploadJob extends MediaJob {
    public final String tag;

    public UploadJob(MediaJobParams spec, UploadState mediaJob,
                     RateConfigSource rateLimiterConfig, String sourceTag) {
        super(spec, mediaJob, rateLimiterConfig);
        this.tag = sourceTag;
    }

    @Override
    public final int getType() {
        return 1;
    }
}
