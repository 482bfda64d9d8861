/*
 * Base media job: it takes its job id and storage target from an UploadState and builds its own
 * RateLimiter from the rate config it is given. Subclasses override getType; the base class
 * returns 0.
 */
package com.lanvedor.media.jobs;

import com.NorviLin.config.RateConfigSource;
import com.lanvedor.media.stats.MediaJobId;
import com.NorviLin.core.MediaStorage;
import com.lanvedor.media.transfer.RateLimiter;
import com.lanvedor.media.upload.UploadState;

public class MediaJob {
    public final MediaJobParams params;
    public final RateLimiter rateLimiter;
    public final MediaJobId jobId;
    public final MediaStorage storage;
    public Integer retryCount;
    public boolean cancelled;

    public MediaJob(MediaJobParams params, UploadState source, RateConfigSource rateConfig) {
        this.params = params;
        this.jobId = source.getUploadConfig();
        this.storage = source.uploadRequest.target;
        this.rateLimiter = new RateLimiter(rateConfig.getRateConfig());
    }

    public int getType() {
        return 0;
    }

    public final boolean isTranscodable() {
        // Only type codes 3 (TranscodeJob) and 1 (UploadJob) count as transcodable; the base 0 and
        // DownloadJob's 2 do not.
        return getType() == 3 || getType() == 1;
    }

    @Override
    public String toString() {
        String str = "[job_id=";
        return str + this.jobId.value + "]";
    }
}
