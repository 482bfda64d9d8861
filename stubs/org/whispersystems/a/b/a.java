// Stand-in for libsignal's DisplayableFingerprint (shrunk name b.a).
package org.whispersystems.a.b;

import org.whispersystems.libsignal.fingerprint.DisplayableFingerprint;

public final class a {
    private final DisplayableFingerprint fingerprint;

    a(DisplayableFingerprint fingerprint) {
        this.fingerprint = fingerprint;
    }

    /** getDisplayText */
    public String a() {
        return fingerprint.getDisplayText();
    }
}
