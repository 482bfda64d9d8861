/*
 * An image message of media type 1, built one of three ways: fresh from a key, from an incoming
 * message and its media proto, or as a copy under a new key through create. send asks
 * VideoMessageBase for an encrypted media proto builder and adds it to the send context.
 */
package com.NorviLin.protocol.media;

import android.content.Context;

import com.NorviLin.AppConfig2;
import com.NorviLin.localizedtext.ActionMessage.CallProto.MediaProto;
import com.NorviLin.localizedtext.ActionMessage.CallProto.SendContext;
import com.NorviLin.protocol.IncomingMessage;
import com.NorviLin.protocol.Message2;
import com.lanvedor.MediaData;
import com.lanvedor.util.MediaUtils;

/** An image message (type 1), carried in the media proto with its image mime type. */
public final class VideoMessage2 extends VideoMessageBase {
    public VideoMessage2(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 1);
    }

    /**
     * VideoMessageBase reads the proto and may throw MediaException. The message is registered
     * with the incoming message only after that succeeds.
     */
    public VideoMessage2(IncomingMessage incoming, MediaProto proto, boolean acceptNoMediaIntegrityProofs, boolean embedThumbnail) throws MediaUtils.MediaException {
        super(incoming, proto, acceptNoMediaIntegrityProofs, embedThumbnail, (byte) 1);
        incoming.register(this);
    }

    private VideoMessage2(VideoMessage2 source, MessageKey key, long timestamp, MediaData mediaData) {
        // Passes true to the base copy constructor; the timestamp and media data come from the
        // source.
        super(source, key, timestamp, mediaData, true);
    }

    public Message2 create(MessageKey key) {
        return new VideoMessage2(this, key, timestamp, mediaData);
    }

    public void send(Context context, AppConfig2 appConfig, SendContext sendContext, boolean cancellable, boolean skipThumbnail) {
        MediaProto.MediaProtoBuilder builder = buildEncryptedMessage(context, appConfig, sendContext, cancellable, skipThumbnail);
        // buildEncryptedMessage may return null. In that case nothing is added, and the send
        // context gets no media for this message.
        if (builder != null) {
            sendContext.addMedia(builder);
        }
    }
}
