// Stand-in for libsignal's DecryptionCallback (shrunk name a_2): a(byte[]) receives the plaintext.
package org.whispersystems.a;

public interface a_2 {
    void a(byte[] plaintext);
}
