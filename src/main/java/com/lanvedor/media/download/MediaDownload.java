/*
 * Downloads, verifies and decrypts one media message's file. create checks that the message can be
 * fetched and builds the download. run does the whole transfer on the calling thread and marks the
 * media in progress through MediaHelper. At the end it either saves the decrypted file, persists
 * the message and notifies observers and listeners, or reports failure to every listener. cancel
 * and priority may be touched from other threads.
 */
package com.lanvedor.media.download;

import com.NorviLin.MediaCache;
import com.NorviLin.MediaHelper;
import com.NorviLin.MessageWorker;
import com.NorviLin.chunkedmedia.ChunkSource;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.VideoMessage;
import com.NorviLin.routing.RouteSelector;
import com.lanvedor.MediaData;
import com.lanvedor.media.MediaCipher;
import com.lanvedor.media.task.Cancelable;
import com.lanvedor.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

/**
 * Fetches a media message's encrypted file from its url, checks both hashes, decrypts it with the
 * message's media key into the media directory and marks the media transferred; a video's chunk
 * file is filled as the body arrives. Lower priority
 * values run first (0 manual, 1 and 2 automatic).
 */
public final class MediaDownload implements Download, Runnable, Cancelable, Comparable<MediaDownload> {
    private final MessageWorker worker;
    private final MediaCache cache;
    private final MediaHelper helper;
    private final MessageStoreObservers observers;
    private final MediaMessage message;
    /**
     * Copy-on-write, so a listener added from another thread while run walks the list neither
     * throws nor disturbs the walk.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set from any thread; read by the read loop and after it.
     */
    private volatile boolean cancelled;
    public volatile int priority;
    /** The chunk file of a video of known size, set when the download starts, so it can play meanwhile. */
    public volatile MediaItem mediaItem;

    private MediaDownload(MessageWorker worker, MediaCache cache, MediaHelper helper, MessageStoreObservers observers, MediaMessage message, int priority) {
        this.worker = worker;
        this.cache = cache;
        this.helper = helper;
        this.observers = observers;
        this.message = message;
        this.priority = priority;
    }

    /** null when the message has no url or no media key to fetch and open its file with. */
    static MediaDownload create(MessageWorker worker, MediaCache cache, RouteSelector routes, MediaHelper helper, MessageStoreObservers observers,
                                MediaMessage message, int priority, long rowId) {
        // Both are needed: the url to fetch the file and the key to decrypt it.
        if (message.mediaUrl == null || message.mediaData.mediaKey == null) {
            Log.w("mediadownload/create no url or key; message.key=" + message.key + " row=" + rowId);
            return null;
        }
        // An existing downloadId is kept; otherwise it becomes the encrypted hash or, failing
        // that, the url.
        if (message.downloadId == null) {
            message.downloadId = message.fileEncSha256 != null ? message.fileEncSha256 : message.mediaUrl;
        }
        return new MediaDownload(worker, cache, helper, observers, message, priority);
    }

    @Override
    public final void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    @Override
    public final DownloadListener getListener() {
        return listeners.isEmpty() ? null : listeners.get(0);
    }

    @Override
    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final int compareTo(MediaDownload other) {
        return Integer.compare(priority, other.priority);
    }

    @Override
    public final void run() {
        MediaData media = message.mediaData;
        long start = System.currentTimeMillis();
        // inProgress and the helper's link to this download are both cleared in the finally below,
        // whatever happens.
        media.inProgress = true;
        helper.setDownload(media, this);
        boolean permanent = false;
        File file = null;
        MediaItem item = null;
        try {
            // Only a video of known size gets a chunk file, and writing it empties any file
            // already at target; other media are written once at the end.
            if (message instanceof VideoMessage && message.fileSize > 0) {
                // An empty file is there for a player to open before any chunk has arrived.
                File target = cache.fileFor(message);
                Files.write(target.toPath(), new byte[0]);
                mediaItem = item = new MediaItem(new ChunkSource(target, message.fileSize));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(message.mediaUrl).openConnection();
            // Any status but 200 fails. Only 404 and 410 count as permanent; a 500, for example,
            // leaves permanent false, so a retry may help.
            int status = connection.getResponseCode();
            if (status != 200) {
                permanent = status == 404 || status == 410;
                throw new IOException("status " + status);
            }
            byte[] body;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16 * 1024];
                // A video's chunk file gets each piece decrypted as it arrives, so its player reads it meanwhile; the bytes that may be
                // the mac wait in tail. The whole body is checked below.
                Cipher stream = item != null ? MediaCipher.decryptor(media.mediaKey) : null;
                byte[] tail = new byte[0];
                long streamed = 0;
                // Stops at end of stream, or once cancelled is seen after a read; a cancelled body
                // is then discarded below.
                for (int n; (n = in.read(buffer)) > 0 && !cancelled; ) {
                    out.write(buffer, 0, n);
                    if (stream != null) {
                        // With t bytes in tail and n new ones, received holds t + n bytes. All but
                        // the last MAC_LENGTH are decrypted and written at offset streamed, and
                        // those last bytes become the new tail, so the stream never decrypts the
                        // mac. When received is shorter than MAC_LENGTH, ready is 0 and everything
                        // waits.
                        byte[] received = Arrays.copyOf(tail, tail.length + n);
                        System.arraycopy(buffer, 0, received, tail.length, n);
                        int ready = Math.max(0, received.length - MediaCipher.MAC_LENGTH);
                        tail = Arrays.copyOfRange(received, ready, received.length);
                        // update may return null or an empty array while the input is short of a
                        // full block, so streamed grows only by what was written.
                        byte[] plain = stream.update(received, 0, ready);
                        if (plain != null && plain.length > 0) {
                            item.chunkSource.writeChunk(streamed, plain, plain.length);
                            streamed += plain.length;
                        }
                    }
                }
                body = out.toByteArray();
            } finally {
                connection.disconnect();
            }
            if (!cancelled) {
                // From here on every failure is reported as permanent: a hash mismatch, a decrypt
                // error or a failed write.
                permanent = true;
                // The encrypted hash is checked over the whole body before decryption and the
                // plain hash after it; each check is skipped when the message has no hash.
                if (message.fileEncSha256 != null && !message.fileEncSha256.equals(MediaCipher.sha256(body))) {
                    throw new GeneralSecurityException("encrypted hash mismatch");
                }
                byte[] plain = MediaCipher.decrypt(media.mediaKey, body);
                if (message.fileSha256 != null && !message.fileSha256.equals(MediaCipher.sha256(plain))) {
                    throw new GeneralSecurityException("plain hash mismatch");
                }
                File target = cache.fileFor(message);
                if (item != null) {
                    // The full verified plaintext is written from offset 0 over the streamed
                    // chunks.
                    item.chunkSource.writeChunk(0, plain, plain.length);
                } else {
                    Files.write(target.toPath(), plain);
                }
                file = target;
            }
        } catch (IOException | GeneralSecurityException e) {
            Log.w("mediadownload/failed message.key=" + message.key + " permanent=" + permanent + " " + e);
        } finally {
            media.inProgress = false;
            helper.setDownload(media, null);
        }
        // A cancelled download also ends here and is reported as permanent, because the flag
        // passed is permanent || cancelled.
        if (file == null) {
            if (item != null) {
                // The partial chunk file is removed, so no half-written file remains.
                item.chunkSource.getFile().delete();
            }
            for (DownloadListener listener : listeners) {
                listener.onFailed(permanent || cancelled);
            }
            return;
        }
        media.file = file;
        // The size comes from the written file, not from the message.
        media.fileSize = file.length();
        media.transferred = true;
        media.partial = false;
        // The row keeps the file, so a later load of the message (the viewer's pages) finds it.
        MessageStore.getInstance().updateMessage(message);
        // The observers hear of the change through the worker, after the row is saved.
        worker.post(new MessageUpdateTask(observers, message));
        // The duration runs from before the request to now, so it includes the write and the store
        // update.
        DownloadResult result = new DownloadResult(file, System.currentTimeMillis() - start);
        for (DownloadListener listener : listeners) {
            listener.onComplete(result, media);
        }
    }
}
