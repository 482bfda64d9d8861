// Stand-in for libsignal's InvalidVersionException (shrunk name h_2), unchecked: IncomingMessageHandler catches it where nothing declares it.
package org.whispersystems.a;

/**
 * libsignal's InvalidVersionException extends Exception, so callers there must declare or catch
 * it.
 */
public class h_2 extends RuntimeException {
    public h_2(Throwable cause) {
        super(cause);
    }
}
