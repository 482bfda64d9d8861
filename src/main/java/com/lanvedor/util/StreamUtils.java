/*
 * Stream helpers that read an InputStream into a string and copy a file channel.
 */
package com.lanvedor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

public final class StreamUtils {
    private StreamUtils() {
    }

    /** Reads the stream to its end as UTF-8 and closes it. */
    public static String readAll(InputStream in) throws IOException {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Writes all of source, from its position, to target. */
    public static void copy(FileChannel source, WritableByteChannel target) throws IOException {
        long size = source.size();
        for (long position = source.position(); position < size; ) {
            // transferTo may move fewer bytes than asked, so the loop advances by the amount
            // actually moved, and source's own position is left unchanged. For example, from
            // position 0 with size 10000, a first transfer of 8192 leaves 1808 to go.
            position += source.transferTo(position, size - position, target);
        }
    }
}
