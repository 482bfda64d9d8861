/*
 * Immutable description of one queued sync. Its equals and hashCode cover all three fields, which
 * lets ContactSyncManager.enqueue skip a request already waiting; requests are made through
 * Builder, and forJid derives a per-contact one.
 */
package com.NorviLin.contact.sync;

import java.util.Objects;

/** One contact sync to run: its type, whether the user waits for it, and the one contact it is for (null: all). */
public final class SyncRequest {
    public final SyncType type;
    public final boolean interactive;
    public final String rawJid;

    SyncRequest(SyncType type, boolean interactive, String rawJid) {
        this.type = type;
        this.interactive = interactive;
        this.rawJid = rawJid;
    }

    /** The same sync for the one contact rawJid. */
    public Builder forJid(String rawJid) {
        // Copies type and interactive but takes the new rawJid, so the result equals this request
        // only when rawJid matches too.
        Builder builder = new Builder(type);
        builder.interactive = interactive;
        builder.rawJid = rawJid;
        return builder;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SyncRequest)) {
            return false;
        }
        SyncRequest other = (SyncRequest) o;
        return type == other.type && interactive == other.interactive && Objects.equals(rawJid, other.rawJid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, interactive, rawJid);
    }

    public static final class Builder {
        private final SyncType type;
        public boolean interactive;
        /**
         * Only forJid sets this, so a Builder made from its constructor creates a request with a
         * null rawJid, which runQueued drops.
         */
        private String rawJid;

        public Builder(SyncType type) {
            this.type = type;
        }

        public SyncRequest create() {
            return new SyncRequest(type, interactive, rawJid);
        }

        /**
         * Same as create.
         */
        public SyncRequest build() {
            return create();
        }
    }
}
