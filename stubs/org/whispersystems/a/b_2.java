// Stand-in for libsignal's DuplicateMessageException (shrunk name b_2): the stand-ins rethrow the real exception under this name.
package org.whispersystems.a;

public class b_2 extends Exception {
    /**
     * Takes only a cause; libsignal's DuplicateMessageException is built from a message string.
     */
    public b_2(Throwable cause) {
        super(cause);
    }
}
