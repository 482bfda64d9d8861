/*
 * Turns a one-byte message type into a short lowercase label for log lines; it is a pure switch
 * with no state.
 */
package com.NorviLin.protocol;

/** Names of the message types (media_wa_type), for logs. */
public final class MessageTypes {
    private MessageTypes() {
    }

    public static String getName(byte type) {
        // Covers the same codes as MessageColumns plus 12 and 19; codes 6, 7, 17, 18, 21 and 22
        // have no name.
        switch (type) {
            case 0:
                return "text";
            case 1:
                return "image";
            case 2:
                return "audio";
            case 3:
                return "video";
            case 4:
                return "contact";
            case 5:
                return "location";
            case 8:
                return "call";
            case 9:
                return "document";
            case 10:
                return "missed-call";
            case 11:
                return "decrypt-fail";
            case 12:
                return "future";
            case 13:
                return "gif";
            case 14:
                return "contacts";
            case 15:
                return "revoked";
            case 16:
                return "live-location";
            case 19:
                return "placeholder";
            case 20:
                return "sticker";
            case 23:
                return "product";
            default:
                // Unnamed codes keep their number, read as a signed byte: (byte) 7 gives
                // "unknown-7" and (byte) 200 gives "unknown--56".
                return "unknown-" + type;
        }
    }
}
