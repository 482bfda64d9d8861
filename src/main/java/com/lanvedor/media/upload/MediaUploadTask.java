/*
 * Runs one media job's upload from start to end. It looks up the job's UploadState in
 * UploadManager, picks a host, reads and encrypts the whole file, and posts it through
 * UploadManager.upload with the job's rate limiter and the state's percent listener. It then
 * builds a MediaResult from the answer. Every path ends in uploadManager.complete, with null for
 * skips and failures, which removes the job and tells its listener.
 */
package com.lanvedor.media.upload;

import com.NorviLin.AppKeyStore;
import com.NorviLin.ConnectionManager;
import com.NorviLin.FileStore;
import com.NorviLin.MessageWorker;
import com.NorviLin.Statistics;
import com.NorviLin.app.Defaults;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.data.StoreManager;
import com.NorviLin.data.db.Database;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.registration.RegistrationManager;
import com.NorviLin.routing.RouteSelector;
import com.lanvedor.media.DirectPathUtils;
import com.lanvedor.media.MediaCipher;
import com.lanvedor.media.UploadTokenHasher;
import com.lanvedor.media.jobs.MediaJob;
import com.lanvedor.media.result.MediaResult;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;


import org.json.JSONObject;


import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

/**
 * Uploads one media job's file: encrypted under a fresh media key (MediaCipher), posted to the
 * media host. The job's listener then gets the url, direct path, key and hashes.
 */
public final class MediaUploadTask implements Runnable {
    private final Clock clock;
    private final UploadManager uploadManager;
    private final Defaults defaults;
    private final RouteSelector routes;
    private final RegistrationManager registration;
    private final AppKeyStore keyStore;
    private final MediaJob job;

    public MediaUploadTask(AppComponent core, Clock clock, MessageWorker worker, ConnectionManager settings, AppInfo fileUtils, FileStore fileStore,
                           Statistics statistics, MessageChannel messaging, RouteSelector routes, DirectPathUtils directPaths, UploadManager uploadManager,
                           Database database, StoreManager storeManager, Defaults defaults, UploadTokenHasher tokenHasher, RegistrationManager registration,
                           AppKeyStore keyStore, MediaJob job) {
        this.clock = clock;
        this.uploadManager = uploadManager;
        this.defaults = defaults;
        this.routes = routes;
        this.registration = registration;
        this.keyStore = keyStore;
        this.job = job;
    }

    @Override
    public final void run() {
        UploadState state = uploadManager.getState(job.jobId);
        // A configured media host takes precedence over the route selector's host.
        String host = defaults.getMediaHost() != null ? defaults.getMediaHost() : routes.getHost();
        File file = job.params.file;
        // A null state means the job was never registered or has already completed; completing
        // with null still tells any listener that remains.
        if (state == null || job.cancelled || host == null || !registration.isRegistered() || file == null) {
            Log.w("mediaupload/skip " + job + " host=" + host + " file=" + file);
            uploadManager.complete(job.jobId, null);
            return;
        }
        MediaResult result = null;
        // flagListenable is true only while the upload runs; the finally clears it even when
        // reading, encryption or the post throws.
        state.flagListenable.accept(true);
        try {
            // The whole file is held in memory twice, once plain and once encrypted.
            byte[] plain = Files.readAllBytes(file.toPath());
            byte[] mediaKey = keyStore.newMediaKey();
            byte[] body = MediaCipher.encrypt(mediaKey, plain);
            JSONObject answer = uploadManager.upload(host, typeName(job.params.mediaType), body, job.rateLimiter, state.percentListenable);
            if (answer != null) {
                // fileSha256 hashes the plain bytes and fileEncSha256 the encrypted body. url and
                // directPath are null when the answer lacks those keys.
                result = new MediaResult(answer.optString("url", null), answer.optString("direct_path", null), mediaKey, MediaCipher.sha256(plain), MediaCipher.sha256(body));
                Log.i("mediaupload/done " + job + " url=" + result.url + " at=" + clock.now());
            }
        } catch (IOException | GeneralSecurityException e) {
            Log.e("mediaupload/failed " + job, e);
        } finally {
            state.flagListenable.accept(false);
        }
        // Reached after a success, a null answer or a caught exception, so in each of these cases
        // the listener hears exactly one result.
        uploadManager.complete(job.jobId, result);
    }

    /**
     * Example: mediaType 13 gives "video", so the body is posted to /mms/video; an unlisted code
     * such as 7 falls through to "document".
     */
    private static String typeName(byte mediaType) {
        switch (mediaType) {
            case 1:
                return "image";
            case 2:
                return "audio";
            case 3:
            case 13:
                return "video";
            case 20:
                return "sticker";
            default:
                return "document";
        }
    }
}
