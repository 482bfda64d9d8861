/*
 * Builds outgoing media protocol messages from file paths and MediaData, and creates upload tasks
 * for media jobs. The singleton holds the many collaborators that upload tasks need.
 * createMediaMessagesWithIndex loops over paths and calls createMediaMessage for each one.
 * createMediaMessage fills in caption, name, size, duration, mentions and flags. It also writes
 * the size and retry flag back into the MediaData. The narrower creators fill in defaults and
 * delegate to createMediaMessage, and getMulticastId links several messages sent together.
 */
package com.NorviLin;

import android.net.Uri;
import android.text.TextUtils;

import com.NorviLin.app.Defaults;
import com.NorviLin.routing.RouteSelector;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.data.db.Database;
import com.NorviLin.data.StoreManager;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.MessageIdGenerator;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.ProtocolMessageFactory;
import com.NorviLin.registration.RegistrationManager;
import com.NorviLin.crypto.BackupCrypto;
import com.lanvedor.MediaData;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.media.DirectPathUtils;
import com.lanvedor.media.UploadTokenHasher;
import com.lanvedor.media.stats.TranscodeCache;
import com.lanvedor.media.upload.MediaUploadTask;
import com.lanvedor.media.upload.UploadManager;
import com.lanvedor.media.jobs.MediaJob;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.MediaFileUtils;
import com.lanvedor.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class MediaMessageFactory {
    private static volatile MediaMessageFactory instance;
    public final MessageChannel messaging;
    private final ProtocolMessageFactory protocolFactory;
    public final RouteSelector encryption;

    public final MessageWorker textFormatter;
    private final AppConfig2 userJid;
    public final AppKeyStore keyStore;
    public final RegistrationManager registration;
    public final Database database;
    public final StoreManager storeManager;

    public final Statistics statistics;
    public final ConnectionManager settings;
    public final FileStore fileStore;
    public final Clock config;
    public final Defaults defaults;

    public final DirectPathUtils mediaCache;
    public final AppInfo fileUtils;
    public final FieldStatsLogger fieldStats;
    public final UploadTokenHasher mediaBuilder;

    public final AppComponent core;
    public final UploadManager uploadManager;
    public final TranscodeCache transcoder;

    private MediaMessageFactory(AppComponent core, Clock config, MessageWorker textFormatter, ConnectionManager settings, AppConfig2 userJid,
                                AppInfo fileUtils, FileStore fileStore, Statistics statistics,
                                FieldStatsLogger fieldStats,
                                MessageChannel messaging, RouteSelector encryption, DirectPathUtils mediaCache, ProtocolMessageFactory protocolFactory, UploadManager uploadManager, TranscodeCache transcoder, Database database, StoreManager storeManager, Defaults defaults, UploadTokenHasher mediaBuilder, RegistrationManager registration, AppKeyStore keyStore) {
        this.core = core;
        this.config = config;
        this.textFormatter = textFormatter;
        this.settings = settings;
        this.userJid = userJid;
        this.fileUtils = fileUtils;
        this.fileStore = fileStore;
        this.statistics = statistics;
        this.fieldStats = fieldStats;
        this.messaging = messaging;
        this.encryption = encryption;
        this.mediaCache = mediaCache;
        this.protocolFactory = protocolFactory;
        this.uploadManager = uploadManager;
        this.transcoder = transcoder;
        this.database = database;
        this.storeManager = storeManager;
        this.defaults = defaults;
        this.mediaBuilder = mediaBuilder;
        this.registration = registration;
        this.keyStore = keyStore;
    }

    /**
     * Each path gets its own data.copy(), because createMediaMessage writes fileSize, the retry
     * flag and annotations into the MediaData it receives. Sharing one object would let one
     * message's size overwrite another's. A group id is generated only for two or more paths, so a
     * single path gets a null multicast id and the call to the id generator is skipped.
     */
    public final MediaGroup createMediaMessagesWithIndex(List<String> paths, MediaData data, byte mediaType, int index, String caption, Uri mediaUri, Message2 quoted, List<String> mentions, boolean viewOnce, boolean immutable, List<InteractiveAnnotation> annotations) {
        Log.i("mediafactory/createmediamessages/uri=" + mediaUri);
        List<MediaMessage> messages = new ArrayList<>();
        String mediaGroupId = paths.size() > 1 ? getMulticastId() : null;
        for (String path : paths) {
            messages.add(createMediaMessage(path, data.copy(), mediaType, index, caption, mediaUri, quoted, mediaGroupId, mentions, viewOnce, immutable, annotations));
        }
        return new MediaGroup(messages);
    }

    /**
     * Fixes the index at 0 with no annotations. It forwards its boolean argument into the
     * view-once position and passes false for immutable.
     */
    public final MediaGroup createMediaMessages(List<String> paths, MediaData data, byte type, String caption, Uri uri, Message2 quoted, List<String> mentions, boolean immutable) {
        return createMediaMessagesWithIndex(paths, data, type, 0, caption, uri, quoted, mentions, immutable, false, null);
    }

    /**
     * Builds a new task on each call, handing it this factory's shared collaborators together with
     * the given job.
     */
    public final MediaUploadTask createMediaUploadTask(MediaJob job) {
        return new MediaUploadTask(core, config, textFormatter, settings, fileUtils, fileStore, statistics, messaging, encryption, mediaCache, uploadManager, database, storeManager, defaults, mediaBuilder, registration, keyStore, job);
    }

    final MediaMessage createMediaMessage(String jid, MediaData data, byte mediaType, int gifAttribution, String caption, Uri mediaUri, Message2 quoted, String mediaGroupId, List<String> mentions, boolean viewOnce, boolean immutable, List<InteractiveAnnotation> annotations) {
        // The current clock time is taken here, so each message in a group gets its own timestamp
        // at the moment it is built.
        MediaMessage rv = protocolFactory.create(jid, data, this.config.now(), 0, mediaType, 1, null, gifAttribution, quoted);
        if (caption != null) {
            // Surrounding whitespace is removed, and a caption that is only whitespace, such as "
            // ", becomes null rather than an empty string.
            rv.caption = caption.trim();
            if (TextUtils.isEmpty(rv.caption)) {
                rv.caption = null;
            }

        }
        // Without a file, the URI string becomes the media name and the size is 0. The URI must
        // then be non-null, or the precondition check rejects it.
        if (data.file == null) {
            rv.mediaName = Preconditions.checkNotNull(mediaUri).toString();
            rv.fileSize = 0;
        } else {
            rv.mediaName = data.file.getName();
            rv.fileSize = data.file.length();
        }
        // Only media types 2, 3 and 13 get a duration. A trim range takes priority over probing
        // the file. For example, trimFrom 2000 and trimTo 17500 gives (17500 - 2000) / 1000 = 15,
        // with integer division dropping the remainder.
        if (mediaType == 2 || mediaType == 3 || mediaType == 13) {
            if (data.trimFrom > 0 || data.trimTo > 0) {
                rv.duration = (int) ((data.trimTo - data.trimFrom) / 1000);
            } else {
                rv.duration = MediaFileUtils.getDuration(data.file);
            }
        }
        rv.setMentions(mentions);
        // Copies the computed size back into the MediaData, so the data and the message agree on
        // the byte count.
        data.fileSize = rv.fileSize;
        data.autodownloadRetryEnabled = true;
        rv.setMulticastId(mediaGroupId);
        if (viewOnce)
            rv.setFlag(4);

        // Annotations are stored on the MediaData, not on the message, and only when the list is
        // non-empty. With null or an empty list, whatever the MediaData already held is kept.
        if (annotations != null && !annotations.isEmpty()) {
            data.interactiveAnnotations = annotations.toArray(new InteractiveAnnotation[annotations.size()]);
        }


        if (immutable)
            rv.setFlag(1);

        return rv;
    }

    /**
     * A single-message variant: no multicast id, not immutable and no annotations.
     */
    final MediaMessage createSingleMediaMessage(String jid, MediaData data, byte mediaType, int gifAttribution, String caption, Uri mediaUri, Message2 quoted, List<String> mentions, boolean viewOnce) {
        return createMediaMessage(jid, data, mediaType, gifAttribution, caption, mediaUri, quoted, null, mentions, viewOnce, false, null);
    }

    public final MediaMessage createDocumentMessage(String jid, MediaData data, Message2 quoted, boolean viewOnce) {
        // Fixes media type 2, which falls in the duration branch, along with 1 for the
        // gif-attribution argument and no caption or URI. So data.file must be set for the name
        // and size to be filled.
        return createSingleMediaMessage(jid, data, (byte) 2, 1, null, null, quoted, null, viewOnce);
    }

    /**
     * While holding its own lock, the factory first makes sure the UploadManager singleton exists,
     * using the same double-checked pattern on UploadManager.class. Only then is it passed to the
     * constructor.
     */
    public static MediaMessageFactory getInstance() {
        if (instance == null) {
            synchronized (MediaMessageFactory.class) {
                if (instance == null) {
                    if (UploadManager.instance == null) {
                        synchronized (UploadManager.class) {
                            if (UploadManager.instance == null) {
                                UploadManager.instance = new UploadManager(Clock.getInstance(), ConnectionManager.getInstance());
                            }
                        }
                    }
                    instance = new MediaMessageFactory(AppComponent.instance,
                            Clock.getInstance(), MessageWorker.getInstance(), ConnectionManager.getInstance(), AppConfig2.getInstance(), AppInfo.getInstance(), FileStore.getInstance(), Statistics.getInstance(), FieldStatsLogger.getInstance(), MessageChannel.getInstance(), RouteSelector.getInstance(), DirectPathUtils.getInstance(), ProtocolMessageFactory.getInstance(), UploadManager.instance, TranscodeCache.getInstance(), Database.getInstance(), StoreManager.getInstance(), Defaults.instance, UploadTokenHasher.getInstance(), RegistrationManager.getInstance(), AppKeyStore.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Builds the shared id for a batch from a generated byte array, encoded to a string. A null
     * array is treated as fatal rather than letting the group go out without a common id.
     */
    final String getMulticastId() {
        byte[] rv = MessageIdGenerator.generate(config, userJid, false);
        if (rv == null) {
            throw new IllegalStateException("multicast id could not be created");
        }
        return BackupCrypto.encode(rv);
    }
}
