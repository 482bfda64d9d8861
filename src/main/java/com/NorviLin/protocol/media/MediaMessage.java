/*
 * Base for file-carrying messages: it stores the file's description in public fields, reports them
 * through overridden accessors, and offers a copy constructor that subclasses' create methods use
 * to repost a message under a new key.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.message.MultiMentionMessage;
import com.lanvedor.MediaData;

import java.util.Collections;
import java.util.List;

/**
 * A message with a media file: the file's state lives in mediaData, its description (hashes, mime
 * type, size, caption) here.
 */
public abstract class MediaMessage extends Message2 implements MultiMentionMessage {
    public MediaData mediaData;
    public String caption;
    public String mediaName;
    public String mediaUrl;
    public String mimeType;
    public String fileHash;
    public String fileSha256;
    public String fileEncSha256;
    public String contextInfo;
    public String linkText;
    public String downloadId;
    public String gifUrl;
    public String sourceTag;
    public String sourceUrl;
    public String mediaId;
    public long fileSize;
    public int duration;
    public int width;
    public int downloadFlags;

    public MediaMessage(MessageKey key, long timestamp, byte mediaType) {
        super(key, timestamp, mediaType);
    }

    /**
     * A copy under another key and timestamp with the given media. sameFile keeps the source's file
     * description (hashes, url, mime type, size, duration, name); without it only the caption and
     * other text travel.
     */
    MediaMessage(MediaMessage source, MessageKey key, long timestamp, MediaData mediaData, boolean sameFile) {
        // The media type comes from the source, so a copy stays the same kind.
        super(key, timestamp, source.mediaType);
        // copyContentTo runs first, then this class's own fields are filled in.
        source.copyContentTo(this);
        // The media passed in is used, not the source's; DocumentMessage, GifMessage and
        // ImageMessage pass the source's own reference, so both messages share one MediaData.
        this.mediaData = mediaData;
        caption = source.caption;
        contextInfo = source.contextInfo;
        linkText = source.linkText;
        gifUrl = source.gifUrl;
        sourceTag = source.sourceTag;
        sourceUrl = source.sourceUrl;
        mediaId = source.mediaId;
        width = source.width;
        // Without sameFile, name, url, mime type, hashes, size and duration stay null or 0;
        // downloadId and downloadFlags are left at their defaults in either case.
        if (sameFile) {
            mediaName = source.mediaName;
            mediaUrl = source.mediaUrl;
            mimeType = source.mimeType;
            fileHash = source.fileHash;
            fileSha256 = source.fileSha256;
            fileEncSha256 = source.fileEncSha256;
            fileSize = source.fileSize;
            duration = source.duration;
        }
    }

    /** The caption, where a media message's mentions are. */
    public List<String> getTexts() {
        // Never null: no caption gives an empty list, otherwise a one-element list.
        return caption == null ? Collections.<String>emptyList() : Collections.singletonList(caption);
    }

    @Override
    public String getMediaUrl() {
        // The accessors below report the raw fields; getMediaSize and getMediaDuration give 0 when
        // those fields were never set.
        return mediaUrl;
    }

    @Override
    public String getMediaMimeType() {
        return mimeType;
    }

    @Override
    public long getMediaSize() {
        return fileSize;
    }

    @Override
    public String getMediaName() {
        return mediaName;
    }

    @Override
    public String getMediaCaption() {
        return caption;
    }

    @Override
    public String getMediaHash() {
        return fileHash;
    }

    @Override
    public int getMediaDuration() {
        return duration;
    }
}
