/*
 * Holds one lazily created shared instance that decides, by extension and length, whether a video
 * needs transcoding, and offers a static bits-per-pixel estimate.
 */
package com.lanvedor.media.transcode;

import java.io.File;

/** Decides whether an outgoing video is transcoded and estimates the size the transcode gives. */
public final class ProgressListener {
    /**
     * 16,777,216 bytes; a file of exactly this length is not over the limit, so it is not
     * transcoded for size.
     */
    private static final long MAX_UNTRANSCODED_BYTES = 16L * 1024 * 1024;
    private static volatile ProgressListener instance;

    public static ProgressListener getInstance() {
        if (instance == null) {
            synchronized (ProgressListener.class) {
                if (instance == null) {
                    instance = new ProgressListener();
                }
            }
        }
        return instance;
    }

    /** Files other than .mp4, or larger than 16 MiB, are transcoded. */
    public final boolean shouldTranscode(File file) {
        // A null file gives false. Example: "clip.MOV" lowercases to a name ending in .mov, so it
        // gives true, and a 20 MiB .mp4 gives true by length.
        return file != null && (!file.getName().toLowerCase().endsWith(".mp4") || file.length() > MAX_UNTRANSCODED_BYTES);
    }

    /**
     * Bits a pixel the encoder needs: more for small frames and short clips, less for large ones,
     * never under 0.05 or over quality / 10.
     */
    public static float estimateBitsPerPixel(int width, int height, long durationMs, int quality) {
        float pixels = Math.max(1, width) * (float) Math.max(1, height);
        // Example: 1280x720 is 921,600 pixels, whose square-root ratio is 1, so the base is 0.1;
        // times 1.2 for a 5 s clip gives 0.12, which is within quality 8's cap of 0.8. 640x360
        // doubles the base to 0.2. Math.max(1, ...) keeps a zero size from dividing by zero.
        float bits = 0.1f * (float) Math.sqrt(921600f / pixels) * (durationMs < 10000 ? 1.2f : 1.0f);
        return Math.max(0.05f, Math.min(quality / 10f, bits));
    }
}
