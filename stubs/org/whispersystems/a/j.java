// Stand-in for libsignal's NoSessionException (shrunk name j): the stand-ins rethrow the real exception under this name.
package org.whispersystems.a;

public class j extends Exception {
    /**
     * Takes only a cause; libsignal's NoSessionException can also take a message string.
     */
    public j(Throwable cause) {
        super(cause);
    }
}
