/*
 * Checks MediaFileUtils. getExtension is expected to map a MIME type to an extension, ignoring
 * case and parameters, falling back to the subtype for an unknown type and giving bin for null.
 * computeHash is expected to give the Base64 SHA-256 of a file's bytes, or null when the file
 * can't be read.
 */
package com.lanvedor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaFileUtilsTest {
    @Test
    public void extensionComesFromTheMimeType() {
        assertEquals("jpg", MediaFileUtils.getExtension("image/jpeg"));
        // Mixed case and a codecs parameter must not change the result, so "Video/MP4;
        // codecs=avc1" still gives mp4.
        assertEquals("mp4", MediaFileUtils.getExtension("Video/MP4; codecs=avc1"));
        assertEquals("x-foo", MediaFileUtils.getExtension("video/x-foo"));
        assertEquals("bin", MediaFileUtils.getExtension(null));
    }

    @Test
    public void hashIsBase64Sha256OfTheFileOrNullWhenUnreadable() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "abc.bin");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", MediaFileUtils.computeHash(file.getPath()));
        // This test never writes a file named none, so reading it fails and computeHash is
        // expected to return null rather than throw.
        assertNull(MediaFileUtils.computeHash(new File(file.getParentFile(), "none").getPath()));
    }
}
