/*
 * Only forGroup creates instances, so just two sets of limits exist: a group gets 1280 px at
 * quality 70, and any other chat gets 1600 px at quality 80.
 */
package com.lanvedor.media.transcode;

/** Image transcode limits: longest side in pixels and JPEG quality; group chats get smaller images. */
public final class TranscodeOptions {
    public final int maxSide;
    public final int quality;

    private TranscodeOptions(int maxSide, int quality) {
        this.maxSide = maxSide;
        this.quality = quality;
    }

    public static TranscodeOptions forGroup(boolean isGroup) {
        return isGroup ? new TranscodeOptions(1280, 70) : new TranscodeOptions(1600, 80);
    }
}
