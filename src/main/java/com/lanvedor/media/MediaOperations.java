/*
 * Holds the StoreManager that finished messages are stored through, and routes each upload-state
 * value to its handler: the static handle methods pass the group and the value straight to the
 * matching handler method. canDelete decides whether a message may be dropped, and handleResult
 * applies a finished upload to every message and stores it. Several handlers write the same fields
 * of all the group's messages, so whichever runs last sets a shared field such as fileHash.
 */
package com.lanvedor.media;

import com.NorviLin.MediaGroup;
import com.NorviLin.data.StoreManager;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.media.result.MediaResult;
import com.lanvedor.media.transcode.TranscodeMetrics;
import com.lanvedor.media.transcode.TranscodeResult;
import com.lanvedor.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/** What a media group's upload steps do to its messages, one handler for each kind of value. */
public final class MediaOperations {
    final StoreManager storeManager;

    MediaOperations(StoreManager storeManager) {
        this.storeManager = storeManager;
    }

    /**
     * A message whose file is still being transferred is kept; from the store, a starred one too.
     * indexOnly asks about dropping it from the index alone.
     */
    static boolean canDelete(MediaMessage message, boolean indexOnly) {
        // A transferring file blocks both kinds of deletion; a message without media data skips
        // this check.
        if (message.mediaData != null && message.mediaData.transferring) {
            return false;
        }
        // For example, a starred message that is not transferring gives true when indexOnly is set
        // and false for the store.
        return indexOnly || !message.starred;
    }

    static void handleBoolean(Boolean transferring, MediaGroup group, BooleanHandler handler) {
        handler.onTransferring(group, transferring);
    }

    static void handleCount(Integer percent, MediaGroup group, CountHandler handler) {
        handler.onProgress(group, percent);
    }

    /**
     * The handler's answer is returned unchanged.
     */
    static boolean handleInteger(Integer retries, MediaGroup group, IntegerHandler handler) {
        return handler.onRetry(group, retries);
    }

    static void handleMetrics(TranscodeMetrics metrics, MediaGroup group, TranscodeHandler handler) {
        handler.onMetrics(group, metrics);
    }

    static void handleTranscode(TranscodeResult result, MediaGroup group, TranscodeUnitHandler handler) {
        handler.onTranscoded(group, result);
    }

    static void uploadToken(String token, MediaGroup group, TokenHandler handler) {
        handler.onToken(group, token);
    }

    /**
     * Only logs the current count; the counter itself is left as it is.
     */
    static void updateCount(AtomicInteger retries, MediaGroup group) {
        Log.i("mediaoperations/retries " + MediaGroup.getMediaJob(group).mediaJobUuid + " count=" + retries.get());
    }

    /**
     * The upload is done: each message gets the file's url, key and hashes (its file hash is the
     * file's SHA-256) and is stored, which sends it. Without a result (the upload failed) none is
     * stored.
     */
    final void handleResult(MediaResult result, MediaGroup group) {
        // Null means the upload failed: nothing is stored and group.finish is not called.
        if (result == null) {
            Log.w("mediaoperations/upload-failed " + MediaGroup.getMediaJob(group).mediaJobUuid);
            return;
        }
        for (MediaMessage message : group.messages) {
            message.mediaUrl = result.url;
            message.fileSha256 = result.fileSha256;
            // fileHash takes the plain SHA-256 as well, replacing whatever onMetrics or onToken
            // set before.
            message.fileHash = result.fileSha256;
            message.fileEncSha256 = result.fileEncSha256;
            message.mediaData.mediaKey = result.mediaKey;
            // The key timestamp is the message's own timestamp, not the clock.
            message.mediaData.mediaKeyTimestampMs = message.timestamp;
            message.mediaData.directPath = result.directPath;
            message.mediaData.transferred = true;
            // Every field is set before add, so the stored row carries them.
            storeManager.add(message);
        }
        // finish runs only after every message is stored.
        group.finish();
    }
}
