/*
 * Creates outgoing media messages. create builds a fresh key for the resolved jid with the
 * channel's next id, picks the message class from the media type byte, then copies the media data,
 * status, origin, mime type and quoted message onto it. One shared instance is created lazily with
 * double-checked locking.
 */
package com.NorviLin.protocol;

import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.media.DocumentMessage;
import com.NorviLin.protocol.media.GifMessage;
import com.NorviLin.protocol.media.ImageMessage;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.StickerMessage;
import com.NorviLin.protocol.media.VideoMessage;
import com.NorviLin.protocol.media.VideoMessage2;
import com.lanvedor.MediaData;

/** Builds new outgoing media messages of each media type. */
public final class ProtocolMessageFactory {
    /**
     * The field is volatile, so a thread that reads a non-null instance also sees it fully
     * constructed.
     */
    private static volatile ProtocolMessageFactory instance;

    public static ProtocolMessageFactory getInstance() {
        if (instance == null) {
            synchronized (ProtocolMessageFactory.class) {
                if (instance == null) {
                    instance = new ProtocolMessageFactory();
                }
            }
        }
        return instance;
    }

    /** An own message to jid with the given media, status and origin, not yet stored. */
    public final MediaMessage create(String jid, MediaData data, long timestamp, int status, byte mediaType, int origin, String mimeType,
                                     int gifAttribution, Message2 quoted) {
        // The id is taken before the type is checked, so a call that then throws on an unknown
        // type still uses up one id.
        Message2.MessageKey key = new Message2.MessageKey(JidResolver.getInstance().resolve(jid), true, MessageChannel.getInstance().nextId());
        MediaMessage message;
        // Only six type values have a message class; any other value, 0 included, throws before
        // data or the message fields are touched.
        switch (mediaType) {
            case 1:
                message = new VideoMessage2(key, timestamp);
                break;
            case 2:
                message = new DocumentMessage(key, timestamp);
                break;
            case 3:
                message = new VideoMessage(key, timestamp);
                break;
            case 9:
                message = new ImageMessage(key, timestamp);
                break;
            case 13:
                message = new GifMessage(key, timestamp);
                break;
            case 20:
                message = new StickerMessage(key, timestamp);
                break;
            default:
                throw new IllegalArgumentException("no media message of type " + mediaType);
        }
        message.mediaData = data;
        message.status = status;
        message.origin = origin;
        message.mimeType = mimeType;
        message.quoted = quoted;
        // gifAttribution is written onto the caller's MediaData object, not onto the message, so
        // the caller's data changes too.
        data.gifAttribution = gifAttribution;
        // The check uses the resolved jid in the key, not the jid text that was passed in.
        if (JidUtils.isStatus(key.jid)) {
            // An own status names the own entry of the status list (an empty resource).
            message.remoteResource = "";
        }
        return message;
    }
}
