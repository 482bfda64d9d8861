// Stand-in for libsignal's InvalidMessageException (shrunk name g_2): the stand-ins rethrow the real exception under this name.
package org.whispersystems.a;

public class g_2 extends Exception {
    /**
     * Takes only a cause; libsignal's InvalidMessageException can also take a message string.
     */
    public g_2(Throwable cause) {
        super(cause);
    }
}
