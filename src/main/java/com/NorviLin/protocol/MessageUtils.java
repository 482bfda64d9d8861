/*
 * Thin null-tolerant helpers over Message2 and MessageColumns for the web client's queries.
 */
package com.NorviLin.protocol;

/** Row and type facts of a message that the web client's queries read. */
public final class MessageUtils {
    private MessageUtils() {}

    /** The message's row id; 1, the stores' "no row", when there is no message. */
    public static long getRowId(Message2 message) {
        // Callers that pass null get 1 rather than an exception.
        return message == null ? 1L : message.rowId;
    }

    /** Types stored with a media file (MessageColumns.isMediaType). */
    public static boolean isMedia(byte mediaType) {
        return MessageColumns.isMediaType(mediaType);
    }
}
