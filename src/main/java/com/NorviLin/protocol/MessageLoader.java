/*
 * Singleton that brings a Message2 to a completely loaded state on the calling thread. It loads
 * thumbnails through ThumbnailLoader, then sidecar data for video messages through
 * MessageDataLoader, and finally checks MessageCompleteness. Because these steps read stores
 * synchronously, calling from the UI thread logs a warning with a stack trace but still proceeds.
 */
package com.NorviLin.protocol;

import com.NorviLin.protocol.media.VideoMessage;
import com.lanvedor.util.Log;
import com.lanvedor.util.ThreadUtils2;

public class MessageLoader {
    private static volatile MessageLoader instance;
    private final MessageDataLoader dataLoader;
    private final ThumbnailLoader thumbnailLoader;
    
    private MessageLoader(final ThumbnailLoader thumbnailLoader2, final MessageDataLoader messageDataLoader2) {
        this.thumbnailLoader = thumbnailLoader2;
        this.dataLoader = messageDataLoader2;
    }
    
    public static MessageLoader getInstance() {
        if (com.NorviLin.protocol.MessageLoader.instance == null) {
            synchronized (MessageLoader.class) {
                if (com.NorviLin.protocol.MessageLoader.instance == null) {
                    com.NorviLin.protocol.MessageLoader.instance = new MessageLoader(ThumbnailLoader.getInstance(), MessageDataLoader.getInstance());
                }
            }
        }
        return com.NorviLin.protocol.MessageLoader.instance;
    }
    
    /**
     * A null message is ignored; otherwise this throws IllegalStateException if the message is
     * still not completely loaded after both steps.
     */
    public final void ensureCompletelyLoaded(final Message2 message) {
        if (message == null) {
            return;
        }
        if (ThreadUtils2.isMainThread()) {
            Log.w("message is lazy loaded on ui thread", new Throwable());
        }
        this.thumbnailLoader.loadThumbnails(message);
        // Holds the same monitor as the synchronized loadMessageData, so the loaded flags set here
        // cannot interleave with another load. A quoted video message is only marked loaded; its
        // sidecar data is not read here.
        synchronized (this.dataLoader) {
            if (message instanceof VideoMessage) {
                final Sidecar sidecar = ((VideoMessage)message).getSidecar();
                this.dataLoader.loadMessageData(sidecar);
                sidecar.loaded = true;
            }
            if (message.quoted instanceof VideoMessage) {
                ((VideoMessage)message.quoted).getSidecar().loaded = true;
            }
        }
        if (!MessageCompleteness.isCompletelyLoaded(message)) {
            throw new IllegalStateException("ensureCompletelyLoaded failed");
        }
    }
}
