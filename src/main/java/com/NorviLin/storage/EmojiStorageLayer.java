/*
 * Gives one shared EmojiStore whose lookup always returns null, whatever emoji text it is asked
 * for.
 */
package com.NorviLin.storage;

/**
 * Source of downloaded emoji images. No emoji art ships or is fetched here, so the store holds none
 * and every emoji shows as plain text.
 */
public final class EmojiStorageLayer {
    /**
     * Built when the class loads, so every getInstance call returns the same store.
     */
    private static final EmojiStorageLayer INSTANCE = new EmojiStorageLayer();

    public final EmojiStore emojiStore = new EmojiStore();

    public static EmojiStorageLayer getInstance() {
        return INSTANCE;
    }

    public static final class EmojiStore {
        /** Image bytes for the emoji text, or null when none is stored. */
        public byte[] getEmojiBytes(String emoji) {
            return null;
        }
    }
}
