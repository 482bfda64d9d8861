/*
 * Builds a complete job description from a MediaGroup, taking the job uuid from the group's media
 * job and keeping the storage target it is given. It reads the group's message twice: once for the
 * transcode parameters (doodle, trim range, sticker, options, cancel state) and once for the job
 * parameters (size, format, source, streamable flag). In both reads the message's media data goes
 * through Preconditions.checkNotNull before any field of it is used.
 */
package com.lanvedor.media.jobs;

import com.NorviLin.AppConfig2;
import com.NorviLin.MediaGroup;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.StickerMessage;
import com.lanvedor.MediaData;
import com.lanvedor.media.MediaFormat;
import com.NorviLin.core.MediaStorage;
import com.lanvedor.media.transcode.CancelCheck;
import com.lanvedor.media.transcode.ProgressListener;
import com.lanvedor.media.transcode.TranscodeOptions;
import com.lanvedor.media.transcode.TranscodeParams;
import com.lanvedor.stickers.Sticker;
import com.lanvedor.util.Preconditions;

// Bundles the job uuid, target, transcode parameters and job parameters of a media job
public final class MediaJobSpec {
    public final String jobUuid;
    public final MediaStorage target;
    public final TranscodeParams transcodeParams;
    public final MediaJobParams params;

    public MediaJobSpec(String uuid, MediaStorage storage, TranscodeParams transcode, MediaJobParams params) {
        this.jobUuid = uuid;
        this.target = storage;
        this.transcodeParams = transcode;
        this.params = params;
    }

    public static MediaJobSpec create(MediaStorage storage, MediaGroup group, AppConfig2 config,
                                      ProgressListener listener) {
        String jobUuid = MediaGroup.getMediaJob(group).mediaJobUuid;
        // Throws a NullPointerException here if listener is null, before the listener is wrapped
        // in a CancelCheck.
        listener.getClass();
        CancelCheck cancelCheck = new CancelCheck(listener);
        boolean isCancelled = group.isCancelled(cancelCheck);
        MediaMessage message = group.getMessage();
        boolean isGroup = group.isGroupMessage();
        MediaData mediaData = Preconditions.checkNotNull(message.mediaData);
        Sticker sticker = message instanceof StickerMessage ? ((StickerMessage) message).sticker : null;

        // Transcode options are built only for media type 1 or 23; every other type passes null.
        TranscodeOptions options = message.mediaType == 1 || message.mediaType == 23 ?
                TranscodeOptions.forGroup(isGroup) : null;

        TranscodeParams transcodeParams = new TranscodeParams(mediaData.doodleId, mediaData.file,
                message.gifUrl, message.sourceTag, message.mediaName, message.mediaType, mediaData.gifAttribution,
                message.width, mediaData.trimFrom, mediaData.trimTo, isGroup, isCancelled,
                mediaData.transcoded, sticker, options);

        MediaMessage msg = group.getMessage();
        boolean enabled = group.isEnabled(config);
        MediaData data = Preconditions.checkNotNull(msg.mediaData);
        MediaFormat mediaInfo = MediaFormat.of(data, msg.mimeType);

        // firstScanLength is cast to int, and streamable comes from group.isEnabled(config). The
        // direct path "mms" and encrypted = true are fixed for every spec built here.
        return new MediaJobSpec(jobUuid, storage, transcodeParams,
                new MediaJobParams(msg.mediaType, (int) data.firstScanLength, data.file, msg.fileSize,
                        mediaInfo, msg.sourceTag, msg.sourceUrl, msg.width,
                        enabled, "mms", true));
    }
}
