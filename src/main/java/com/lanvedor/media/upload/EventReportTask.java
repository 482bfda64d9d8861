/*
 * Runnable queued by MediaJobEventBuilder.updateDurations that records the builder's MediaJobId in
 * its TranscodeCache.
 */
package com.lanvedor.media.upload;

final class EventReportTask implements Runnable {

    private final MediaJobEventBuilder builder;

    EventReportTask(MediaJobEventBuilder mediaJobEventBuilder) {
        this.builder = mediaJobEventBuilder;
    }

    @Override
    public final void run() {
        this.builder.transcodeCache.record(this.builder.mediaStats);
    }
}
