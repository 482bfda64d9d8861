/*
 * Closes streams without throwing, logging any IOException instead, and converts HSL colours
 * through the support library's ColorUtils.
 */
package com.lanvedor.util;

import android.support.v4.graphics.ColorUtils;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtils {
    private CloseUtils() {
    }

    /** Closes the stream if there is one; a failure to close is logged, not thrown. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Only IOException is caught; a runtime exception thrown by close still reaches the
        // caller.
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w("close-utils/close failed", e);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }

    /** {hue 0..360, saturation 0..1, lightness 0..1} to an opaque ARGB color. */
    public static int hslToColor(float[] hsl) {
        return ColorUtils.HSLToColor(hsl);
    }
}
