/*
 * A type 13 video-like message that can be copied under a new key and can add itself to an
 * outgoing send. send builds its encrypted media entry through the base class and hands it to the
 * send context.
 */
package com.NorviLin.protocol.media;

import android.content.Context;

import com.NorviLin.AppConfig2;
import com.NorviLin.localizedtext.ActionMessage.CallProto.MediaProto;
import com.NorviLin.localizedtext.ActionMessage.CallProto.SendContext;
import com.NorviLin.protocol.Message2;
import com.lanvedor.MediaData;

/** A GIF message (type 13), sent in the media proto as a video: the proto has no GIF flag. */
public final class GifMessage extends VideoMessageBase {
    public GifMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 13);
    }

    private GifMessage(GifMessage source, MessageKey key, long timestamp, MediaData mediaData) {
        super(source, key, timestamp, mediaData, true);
    }

    public Message2 create(MessageKey key) {
        return new GifMessage(this, key, timestamp, mediaData);
    }

    public void send(Context context, AppConfig2 appConfig, SendContext sendContext, boolean cancellable, boolean skipThumbnail) {
        MediaProto.MediaProtoBuilder builder = buildEncryptedMessage(context, appConfig, sendContext, cancellable, skipThumbnail);
        // When no builder comes back, nothing is added and send returns quietly.
        if (builder != null) {
            sendContext.addMedia(builder);
        }
    }
}
