/*
 * Exposes the media-type test of MessageColumns to stats code.
 */
package com.NorviLin.protocol;

/** Per-message checks for the stats reports. */
public final class MessageFlags {
    private MessageFlags() {}

    public static boolean hasMedia(Message2 message) {
        return MessageColumns.isMediaType(message.mediaType);
    }
}
