/*
 * Builds preview text for text messages from their text, link preview title and url. The manager
 * is a lazily created singleton and keeps no state of its own.
 */
package com.NorviLin;

import android.text.TextUtils;

import com.NorviLin.protocol.media.TextMessage;

/** The text a text message shows in previews, with its link preview's title where it has one. */
public final class ThumbnailManager {
    private static volatile ThumbnailManager instance;

    /**
     * Double-checked locking on the volatile field, so at most one instance is built even when
     * threads race on the first call.
     */
    public static ThumbnailManager getInstance() {
        if (instance == null) {
            synchronized (ThumbnailManager.class) {
                if (instance == null) {
                    instance = new ThumbnailManager();
                }
            }
        }
        return instance;
    }

    /**
     * The message's text; a message that is only a link preview shows its title, else its url.
     * withTitle adds the preview's title on a second line.
     */
    public CharSequence getMessageText(TextMessage message, boolean withTitle) {
        String text = message.getText();
        if (TextUtils.isEmpty(text)) {
            // With no text, a non-empty title wins over the url. With both title and text empty,
            // the url comes back as it is.
            return !TextUtils.isEmpty(message.title) ? message.title : message.url;
        }
        // Example: text "see this", title "News" and withTitle true give "see this\nNews". With
        // withTitle false, only "see this" comes back.
        return withTitle && !TextUtils.isEmpty(message.title) ? text + "\n" + message.title : text;
    }
}
