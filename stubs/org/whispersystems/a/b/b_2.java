// Stand-in for libsignal's Fingerprint (shrunk name b.b_2): a the displayable, b the scannable fingerprint.
package org.whispersystems.a.b;

import org.whispersystems.libsignal.fingerprint.Fingerprint;

public final class b_2 {
    public final a a;
    public final g b;

    public b_2(Fingerprint fingerprint) {
        a = new a(fingerprint.getDisplayableFingerprint());
        b = new g(fingerprint.getScannableFingerprint());
    }
}
