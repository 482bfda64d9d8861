/*
 * Tests that reads from a ChunkAwareDataSource track the bytes written so far to a ChunkSource
 * backed by a ten-byte file in a temporary folder. Each test writes slices of VIDEO with write,
 * opens the source and pulls data with read, which turns a negative count into "end" and an empty
 * result into "". Setup builds a fresh ChunkSource and source for every test. Tests that check
 * delayed or main-thread effects run Robolectric's main looper before asserting.
 */
package com.NorviLin.chunkdatasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.NorviLin.SingletonReset;
import com.NorviLin.chunkedmedia.ChunkSource;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.VideoMessage;
import com.google.android.exoplayer2.j.g;

import java.io.EOFException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChunkAwareDataSourceTest {
    private static final byte[] VIDEO = "0123456789".getBytes(StandardCharsets.US_ASCII);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ChunkSource chunks;
    private ChunkAwareDataSource source;
    private final byte[] buffer = new byte[16];

    @Before
    public void setUp() throws Exception {
        SingletonReset.reset();
        // The ChunkSource is sized to VIDEO.length, which is 10, so 10 is the total every test
        // expects.
        chunks = new ChunkSource(folder.newFile("video.part"), VIDEO.length);
        source = new ChunkAwareDataSource(null, chunks, null);
    }

    /**
     * Copies VIDEO[from, to) to offset from; for example, write(4, 6) stores "45" at offset 4.
     */
    private void write(int from, int to) throws Exception {
        byte[] chunk = new byte[to - from];
        System.arraycopy(VIDEO, from, chunk, 0, chunk.length);
        chunks.writeChunk(from, chunk, chunk.length);
    }

    private String read() throws Exception {
        // The buffer holds 16 bytes, more than the whole video, so one call can return every byte
        // that is ready.
        int n = source.a(buffer, 0, buffer.length);
        return n < 0 ? "end" : new String(buffer, 0, n, StandardCharsets.US_ASCII);
    }

    @Test
    public void readsChunksInOrderWaitingForBytesStillMissing() throws Exception {
        write(0, 4);
        assertEquals(10, source.a(new g(0)));
        assertEquals("0123", read());
        // Bytes 4 to 9 are not written yet, so the read gives back no bytes rather than "end".
        assertEquals("", read());
        write(6, 10);
        // Bytes 6 to 9 are present but 4 and 5 are missing, so nothing is served past the gap.
        assertEquals("", read());
        write(4, 6);
        // Filling the gap releases all six remaining bytes in one call.
        assertEquals("456789", read());
        assertEquals("end", read());
        source.b();
    }

    @Test
    public void pausedSourceServesNothingUntilItStreamsAgain() throws Exception {
        write(0, 10);
        source.a(new g(0));
        chunks.setState(ChunkSource.STATE_PAUSED);
        // All ten bytes are on disk, but a paused source still yields nothing.
        assertEquals("", read());
        chunks.setState(ChunkSource.STATE_STREAMING);
        assertEquals("0123456789", read());
    }

    @Test
    public void openAtPositionReadsFromThereAndTellsTheDownload() throws Exception {
        write(0, 10);
        // 4 is the ten-byte length minus the requested offset 6.
        assertEquals(4, source.a(new g(6)));
        assertEquals("6789", read());
        // The seek position is checked only after the main looper runs for 200 ms, so the report
        // is expected to be delayed.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(6, chunks.seekScheduler.getPosition());
    }

    @Test
    public void hotSwapContinuesAtTheSamePositionInTheNewFile() throws Exception {
        write(0, 10);
        source.a(new g(0));
        // Three bytes read put the position at 3. The new file shares the prefix "012" and differs
        // after it, so "abcdefg" shows reading went on from offset 3 in the new file.
        assertEquals(3, source.a(buffer, 0, 3));
        File moved = folder.newFile("video.mp4");
        Files.write(moved.toPath(), "012abcdefg".getBytes(StandardCharsets.US_ASCII));
        chunks.swapFile(moved);
        assertEquals("abcdefg", read());
    }

    @Test
    public void fileShorterThanReportedIsAnError() throws Exception {
        write(0, 10);
        source.a(new g(0));
        File cut = folder.newFile("cut.mp4");
        Files.write(cut.toPath(), "0123".getBytes(StandardCharsets.US_ASCII));
        chunks.swapFile(cut);
        // The swapped file has 4 bytes while the source expects 10. The test expects those 4 bytes
        // to be served, then an EOFException instead of "end".
        assertEquals("0123", read());
        try {
            read();
            fail("short file read to the end");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void chunkArrivalsReportTheDownloadedShareOnTheMainThread() throws Exception {
        List<String> reports = new ArrayList<>();
        VideoMessage video = new VideoMessage(new Message2.MessageKey(JidResolver.getInstance().resolve("15550100001@" + JidUtils.USER_SERVER), false, "v1"), 1000L);
        source = new ChunkAwareDataSource(video, chunks, (text, downloading, visibility) -> reports.add(text + "|" + downloading + "|" + visibility));
        source.a(new g(0));
        write(0, 5);
        // No report appears until the main looper runs.
        assertTrue(reports.isEmpty());
        ShadowLooper.idleMainLooper();
        chunks.setState(ChunkSource.STATE_PAUSED);
        // This write happens while paused and is expected to produce "|false|0". The same range is
        // written again after streaming resumes, and 10 of 10 bytes gives the 100% report.
        write(5, 10);
        ShadowLooper.idleMainLooper();
        chunks.setState(ChunkSource.STATE_STREAMING);
        write(5, 10);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Downloaded 50% while playing|true|1", "|false|0", "Downloaded 100% while playing|false|1"), reports);
    }
}
