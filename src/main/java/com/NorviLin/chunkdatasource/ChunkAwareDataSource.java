/*
 * Serves bytes of a file that is still being filled in chunks, reading through a RandomAccessFile
 * only as far as the chunk source reports data at the current file pointer. Opening registers this
 * object as a listener, schedules a position task and seeks. Reads then return 0 while data is
 * missing and -1 at the end, and b() closes the file and unregisters. Chunk changes post a
 * PlaybackInfoDeliverer to the main thread, and a hot swap reopens the source's current file at
 * the same pointer. The fields file, opened, bytesRead and length are shared by these calls, so an
 * open must come before reads.
 */
package com.NorviLin.chunkdatasource;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.NorviLin.chunkedmedia.ChunkSource;
import com.NorviLin.chunkedmedia.SeekScheduler;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.MediaStorage;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.db.Database;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.media.VideoMessageBase;
import com.NorviLin.videoplayback.PlaybackInfoCallback;
import com.google.android.exoplayer2.j.e;
import com.google.android.exoplayer2.j.g;
import com.google.android.exoplayer2.j.m;
import com.lanvedor.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class ChunkAwareDataSource implements e, ChunkSource.Listener {
    final StringResources config;
    final ContactNames contacts;
    final JidResolver settings;
    final PlaybackInfoCallback callback;
    final ChunkSource chunkSource;
    final VideoMessageBase message;
    final MediaStorage appCore;
    final Database database;

    /**
     * Bound to the main looper, so PlaybackInfoDeliverer runs on the main thread whatever thread
     * calls onChunkChanged.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bytes returned since the last open; length minus this bounds every read.
     */
    private long bytesRead;
    /**
     * Set only after an open succeeds and cleared on close; reopenOn does nothing while it is
     * false.
     */
    private boolean opened;
    private RandomAccessFile file;
    /**
     * Bytes from the opened position to the source's total length.
     */
    private long length;

    public ChunkAwareDataSource(VideoMessageBase message, ChunkSource chunkSource, PlaybackInfoCallback callback)
    {
        super();
        settings = JidResolver.getInstance();
        config = StringResources.getInstance();
        contacts = ContactNames.getInstance();
        appCore = MediaStorage.getInstance();
        database = Database.getInstance();
        this.message = message;
        this.chunkSource = chunkSource;
        this.callback = callback;
    }

    /**
     * Returns 0 rather than -1 when data is not there yet, so the end is signalled only when
     * bytesRead reaches length.
     */
    @Override
    public final int a(byte buffer[], int i, int j)
        throws IOException
    {
        // No data is served while the chunk source is in state 1
        if (chunkSource.getState() == 1) {
            return 0;
        }

        //the number of bytes that remain to be read from the stream.
        j = (int) Math.min((long) j, length - bytesRead);
        // Example: with length 1000 and bytesRead 900, a request of 4096 is cut to 100; once
        // bytesRead is 1000, j becomes 0 and -1 is returned.
        if (j == 0) {
            return -1;
        }
        // Availability is checked at the file pointer rather than at bytesRead, because a hot swap
        // keeps the pointer.
        if (!chunkSource.isAvailable(file.getFilePointer())) {
            return 0;
        }

        long available = chunkSource.getAvailableLength(file.getFilePointer());
        if (available == 0L) {
            return 0;
        }

        // Reads up to "j" bytes, limited to what is available at the current position.
        i = file.read(buffer, i, (int) Math.min(j, available));
        // A -1 from the file before length bytes have been served means the file ended early,
        // which is raised as EOFException.
        if (i == -1) {
            if (length != bytesRead) {
                throw new EOFException();
            } else {
                return -1;
            }
        } else {
            // Advances by the bytes actually read, which may be fewer than requested.
            bytesRead = (long) i + bytesRead;
            return i;
        }
    }

    /**
     * Opens at the position dataspec.d and returns the bytes left to the total length. For
     * example, a total of 5,000,000 and a position of 1,000,000 give 4,000,000. Any IOException is
     * wrapped in m.a_2, and opened and length are set only after the whole try block succeeds.
     */
    @Override
    public final long a(g dataspec) throws m.a_2 {
        bytesRead = 0L;
        try {
            file = new RandomAccessFile(chunkSource.getFile(), "r");
            chunkSource.addListener(this);
            // Replace any pending position task with one for the new position, run after 200 ms
            SeekScheduler scheduler = chunkSource.seekScheduler;
            long position = dataspec.d;
            // Removing the old task first means that repeated opens within 200 ms leave only the
            // newest position pending.
            scheduler.handler.removeCallbacks(scheduler.pendingTask);
            scheduler.pendingTask = scheduler.new PositionTask(position);
            scheduler.handler.postDelayed(scheduler.pendingTask, 200L);
            file.seek(dataspec.d);
        } catch (IOException exception) {
            throw new m.a_2(exception);
        }
        opened = true;
        length = chunkSource.getTotalLength() - dataspec.d;
        return length;
    }

    /**
     * Built from chunkSource.getFile() at call time, so it follows any file swap.
     */
    @Override
    public final Uri a()
    {
        return Uri.fromFile(chunkSource.getFile());
    }

    @Override
    public final void onChunkChanged(ChunkSource source)
    {
        // Posted rather than run here, so the callback always runs on the main thread.
        handler.post(new PlaybackInfoDeliverer(this));
    }

    /**
     * Keeps the read offset across a file change: it saves the pointer, closes the old file, opens
     * newFile and seeks to the same offset. Returns true with no action when nothing is open, and
     * false on any IOException.
     */
    private boolean reopenOn(File newFile)
    {
        if (!opened || file == null) {
            return true;
        }
        long l;
        try {
            l = file.getFilePointer();
        } catch (IOException exception) {
            Log.e(exception);
            return false;
        }

        try {
            file.close();
        } catch (IOException exception) {
            Log.e(exception);
            file = null;
            return false;
        } finally {
            // Clearing the field before reopening means a failed open leaves null here, not a
            // closed handle.
            file = null;
        }
        try {
            file = new RandomAccessFile(newFile, "r");
            file.seek(l);
            return true;
        } catch (IOException exception) {
            Log.e(exception);
            return false;
        }
    }

    @Override
    public final void b()
        throws m.a_2
    {
        // The finally block resets file and opened even if close throws.
        if (file != null) {
            try {
                RandomAccessFile file1 = file;
                file1.close();
            } catch (IOException exception) {
                throw new m.a_2(exception);
            } finally {
                file = null;
                if (opened) {
                    opened = false;
                }
            }
        }
        chunkSource.removeListener(this);
    }

    @Override
    public final void onHotSwap()
    {
        // A failed reopen is only logged; later reads continue with whatever file reopenOn left.
        if (!reopenOn(chunkSource.getFile())) {
            Log.e("WhatsappChunkAwareDataSource/hotswap failed");
        }
    }

    /**
     * State changes are not acted on here; PlaybackInfoDeliverer reads the state when it runs.
     */
    @Override
    public final void onStateChanged(int i)
    {
    }

    @Override
    public final void onChunkRemoved(ChunkSource source)
    {
    }

    @Override
    public final void onReady()
    {
    }
}
