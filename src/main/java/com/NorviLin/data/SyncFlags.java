/*
 * Groups six optional switches for applying a contact-sync result. Each Flag only wraps a fixed
 * boolean, and a field left null is treated as off.
 */
package com.NorviLin.data;

/** Which parts of a contact-sync result to apply; a null part counts as off. */
public final class SyncFlags {
    public Flag whatsAppUser;
    public Flag status;
    public Flag sidelist;
    public Flag verifiedLevel;
    public Flag identity;
    public Flag statusUpdate;

    public static final class Flag {
        public final boolean enabled;

        public Flag(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
