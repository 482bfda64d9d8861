/*
 * Ranks status codes so that callers can compare delivery progress with one integer comparison.
 */
package com.NorviLin.protocol;

/**
 * Orders message statuses by delivery progress, so a late or repeated receipt never moves a message
 * back. Progress runs 0..3 (not yet on the server), 4 (server), 5 (delivered), the receipt states
 * 7, 10, 11, 12, then 13 (read), 8 and 9 (played, one level). 6, the fixed status of system and
 * call rows, is final. Unknown codes keep their numeric place below read.
 */
public final class MessageStatus {
    private MessageStatus() {}

    /** Negative, zero or positive as status a is behind, level with or ahead of b. */
    public static int compare(int a, int b) {
        return Integer.compare(rank(a), rank(b));
    }

    private static int rank(int status) {
        // Example: compare(13, 12) is positive since 100 > 12, compare(8, 9) is zero, and an
        // unknown 50 still ranks below read's 100.
        switch (status) {
            case 13:
                return 100;
            case 8:
            case 9:
                return 101;
            case 6:
                return 102;
            default:
                return status;
        }
    }
}
