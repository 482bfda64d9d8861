/*
 * Holds one parsed jid: the full string, copied into five alias fields, and its user and server
 * halves. Equality and hash use the full string only, so two Jids built separately for the same
 * address are equal and land in the same hash bucket.
 */
package com.NorviLin.jid;

/**
 * A parsed {@code user@server} address, made by {@link JidResolver}. {@code raw}, {@code rawString},
 * {@code rawId}, {@code rawJid} and {@code id} all hold the full jid string.
 */
public final class Jid {
    public final String raw;
    public final String rawString;
    public final String rawId;
    public final String rawJid;
    public final String id;
    public final String user;
    public final String server;

    /**
     * Package-private, so only this package builds Jids; callers must pass user and server that
     * are the two halves of raw, because they are stored as given.
     */
    Jid(String raw, String user, String server) {
        this.raw = this.rawString = this.rawId = this.rawJid = this.id = raw;
        this.user = user;
        this.server = server;
    }

    /** True for {@link JidResolver#ME}, the own account in status lists. */
    public boolean isMe() {
        return raw.isEmpty();
    }

    /** The server's announcement account, {@link JidResolver#SYSTEM_JID}. */
    public boolean isServerPsa() {
        return "0".equals(user) && JidUtils.USER_SERVER.equals(server);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Jid && raw.equals(((Jid) o).raw);
    }

    @Override
    public int hashCode() {
        return raw.hashCode();
    }

    @Override
    public String toString() {
        return raw;
    }
}
