/*
 * value is the fixed key; both times start at 0 and stay there until someone sets them.
 */
package com.lanvedor.media.stats;

/** One media job's id and the times it spent transcoding, in total and while the user waited. */
public final class MediaJobId {
    public final String value;
    public long transcodeTime;
    public long userVisibleTime;

    public MediaJobId(String value) {
        this.value = value;
    }
}
