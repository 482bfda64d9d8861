// Stand-in for libsignal's UntrustedIdentityException (shrunk name n): the stand-ins rethrow the real exception under this name.
package org.whispersystems.a;

public class n extends Exception {
    public n(Throwable cause) {
        super(cause);
    }
}
