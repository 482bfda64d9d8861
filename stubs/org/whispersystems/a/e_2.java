// Stand-in for libsignal's InvalidKeyException (shrunk name e_2): the stand-ins rethrow the real exception under this name.
package org.whispersystems.a;

public class e_2 extends Exception {
    /**
     * Takes only a cause; libsignal's InvalidKeyException can also take a message string.
     */
    public e_2(Throwable cause) {
        super(cause);
    }
}
