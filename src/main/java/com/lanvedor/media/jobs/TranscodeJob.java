/*
 * Media job for a transcode that also keeps a source tag; its type code 3 makes
 * MediaJob.isTranscodable return true.
 */
package com.lanvedor.media.jobs;

import com.NorviLin.config.RateConfigSource;
import com.lanvedor.media.upload.UploadState;

public final class TranscodeJob extends MediaJob {
    public final String tag;

    public TranscodeJob(MediaJobParams spec, UploadState mediaJob,
                        RateConfigSource rateLimiterConfig, String sourceTag) {
        super(spec, mediaJob, rateLimiterConfig);
        this.tag = sourceTag;
    }

    @Override
    public final int getType() {
        return 3;
    }
}
