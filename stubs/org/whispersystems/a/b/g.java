// Stand-in for libsignal's ScannableFingerprint (shrunk name b.g): a is its combined-fingerprints message.
package org.whispersystems.a.b;

import org.whispersystems.libsignal.fingerprint.ScannableFingerprint;

public final class g {
    public final Combined a;

    g(ScannableFingerprint fingerprint) {
        a = new Combined(fingerprint.getSerialized());
    }

    /** The coded CombinedFingerprints message. */
    public static final class Combined {
        private final byte[] serialized;

        Combined(byte[] serialized) {
            this.serialized = serialized;
        }

        /** toByteArray */
        public byte[] b() {
            return serialized.clone();
        }
    }
}
