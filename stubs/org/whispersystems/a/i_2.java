// Stand-in for libsignal's LegacyMessageException (shrunk name i_2): the stand-ins rethrow the real exception under this name.
package org.whispersystems.a;

public class i_2 extends Exception {
    /**
     * Takes only a cause; libsignal's LegacyMessageException is built from a message string.
     */
    public i_2(Throwable cause) {
        super(cause);
    }
}
