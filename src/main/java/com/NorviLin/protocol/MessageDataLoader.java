/*
 * Lazily created singleton that fills a Sidecar with bytes read from SidecarStore under its
 * message's key, applying them only while the sidecar is not yet marked loaded.
 */
package com.NorviLin.protocol;

import com.NorviLin.data.SidecarStore;

public class MessageDataLoader
{
    private static volatile MessageDataLoader instance;
    private final SidecarStore store;
    
    private MessageDataLoader(final SidecarStore store) {
        this.store = store;
    }
    
    /**
     * Double-checked locking: the volatile field makes the fully constructed instance visible to
     * threads that skip the lock.
     */
    public static MessageDataLoader getInstance() {
        if (MessageDataLoader.instance == null) {
            synchronized (MessageDataLoader.class) {
                if (MessageDataLoader.instance == null) {
                    MessageDataLoader.instance = new MessageDataLoader(SidecarStore.getInstance());
                }
            }
        }
        return MessageDataLoader.instance;
    }
    
    public final synchronized void loadMessageData(final Sidecar sidecar) {
        final Message2 message = sidecar.message;
        if (!sidecar.loaded) {
            // The store read happens outside the sidecar lock, so loaded is checked again under
            // that lock before the bytes are applied.
            final byte[] load = this.store.load(message.key);
            synchronized (sidecar) {
                if (!sidecar.loaded) {
                    Sidecar.applySidecar(sidecar, load);
                }
            }
        }
    }
}
