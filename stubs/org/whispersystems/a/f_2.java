// Stand-in for libsignal's InvalidKeyIdException (shrunk name f_2): the stand-ins rethrow the real exception under this name.
package org.whispersystems.a;

public class f_2 extends Exception {
    /**
     * Takes only a cause; libsignal's InvalidKeyIdException can also take a message string.
     */
    public f_2(Throwable cause) {
        super(cause);
    }
}
