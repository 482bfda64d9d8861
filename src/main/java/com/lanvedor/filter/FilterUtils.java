/*
 * Builds colour matrices for the filter strip and rewrites bitmap pixels, either with those
 * matrices or with a box blur. getColorMatrix serves both the live preview in FilterController and
 * applyFilter, which applies the same 4x5 matrix to each ARGB pixel by hand. applyBlur runs
 * blurPass twice, first across rows and then down columns, through a scratch array.
 */
package com.lanvedor.filter;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/** Image filters applied in place. */
public final class FilterUtils {
    private FilterUtils() {
    }

    /**
     * The colours of the strip's filter number filter (filter_name_none, _pop, _bw, _cool, _chrome, _film, in that order): none
     * keeps them, pop saturates, black and white takes the saturation out, cool shifts to blue, chrome adds contrast and film fades
     * them warm.
     */
    public static ColorMatrix getColorMatrix(int filter) {
        ColorMatrix matrix = new ColorMatrix();
        // Any number outside 1 to 5, including 0 and negatives, falls through to the identity
        // matrix, so the image stays as it is.
        switch (filter) {
            case 1:
                matrix.setSaturation(1.6f);
                break;
            case 2:
                matrix.setSaturation(0f);
                break;
            case 3:
                // Red is scaled by 0.9 and blue by 1.2, so a pixel of 200, 200, 200 becomes 180,
                // 200, 240 once applyFilter rounds and clamps it.
                matrix.setScale(0.9f, 1f, 1.2f, 1f);
                break;
            case 4:
                // Each colour channel becomes 1.3 times itself minus 30, so 100 stays 100, 200
                // becomes 230 and 50 becomes 35; alpha is unchanged.
                matrix.set(new float[]{1.3f, 0, 0, 0, -30, 0, 1.3f, 0, 0, -30, 0, 0, 1.3f, 0, -30, 0, 0, 0, 1, 0});
                break;
            case 5:
                matrix.setSaturation(0.6f);
                // A grey of 100 stays grey through the saturation step, and the second matrix then
                // makes it 120, 110, 100.
                matrix.postConcat(new ColorMatrix(new float[]{0.85f, 0, 0, 0, 35, 0, 0.85f, 0, 0, 25, 0, 0, 0.85f, 0, 15, 0, 0, 0, 1, 0}));
                break;
        }
        return matrix;
    }

    /** Changes a mutable bitmap's colours by the strip's filter number filter. */
    public static void applyFilter(Bitmap bitmap, int filter) {
        // The bitmap must be non-null and mutable, because setPixels throws IllegalStateException
        // on an immutable one.
        float[] m = getColorMatrix(filter).getArray();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The unsigned shift keeps an alpha of 255 at 255 rather than -1, and the order R, G,
            // B, A matches the matrix columns.
            float[] in = {(p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff, p >>> 24};
            int out = 0;
            for (int row = 3; row >= 0; row--) {
                float v = m[row * 5] * in[0] + m[row * 5 + 1] * in[1] + m[row * 5 + 2] * in[2] + m[row * 5 + 3] * in[3] + m[row * 5 + 4];
                // Rows 0 to 2 land at bits 16, 8 and 0, and row 3 (alpha) at bit 24. Each value is
                // rounded and clamped to 0..255 first, so 230.4 becomes 230 and 260 becomes 255.
                out |= Math.max(0, Math.min(255, Math.round(v))) << (row == 3 ? 24 : 16 - 8 * row);
            }
            pixels[i] = out;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Box-blurs a mutable bitmap: each pixel becomes the mean of the (2 radius + 1) square around it, horizontally then vertically. */
    public static void applyBlur(Bitmap bitmap, int radius) {
        // A null or immutable bitmap, or a radius below 1, leaves the bitmap untouched.
        if (bitmap == null || !bitmap.isMutable() || radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(pixels, tmp, w, h, radius, 1, w);
        // The vertical pass swaps len and lines, steps by w, and writes back into pixels.
        blurPass(tmp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages along lines of length len (step apart), lineStep between line starts. */
    private static void blurPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near an edge the window is cut short and n counts only the pixels inside it, so
                // with radius 2 the first pixel averages 3 values, not 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Integer division truncates each channel, so values of 10 and 11 average to 10.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
