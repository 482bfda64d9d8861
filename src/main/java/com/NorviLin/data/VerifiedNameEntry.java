/*
 * Holds a certificate's serial and bytes, both final, and its verification level, which is not
 * final and can be changed after construction.
 */
package com.NorviLin.data;

/** A business's verified-name certificate as the app keeps it: its serial, level and bytes. */
public final class VerifiedNameEntry {
    public final long serial;
    public int verifiedLevel;
    public final byte[] certificate;

    VerifiedNameEntry(long serial, int verifiedLevel, byte[] certificate) {
        this.serial = serial;
        this.verifiedLevel = verifiedLevel;
        this.certificate = certificate;
    }
}
