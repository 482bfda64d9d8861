/*
 * Classifies Jids by their server part and by a few fixed full strings, and converts between Jids
 * and raw strings. Every check accepts null and answers false, and the converters answer null. The
 * String overloads resolve through the shared JidResolver first, so a malformed string also gives
 * false. Many methods are plain aliases that call one shared check.
 */
package com.NorviLin.jid;

import android.content.SharedPreferences;

/**
 * Jid classification. Users live on {@link #USER_SERVER}, groups on {@link #GROUP_SERVER};
 * broadcast lists and the status list ({@link #STATUS_RAW_JID}) on {@link #BROADCAST_SERVER}.
 * A group made offline keeps a {@link #PENDING_GROUP_SERVER} jid until the server creates it.
 */
public final class JidUtils {
    public static final String USER_SERVER = "s.whatsapp.net";
    public static final String GROUP_SERVER = "g.us";
    public static final String BROADCAST_SERVER = "broadcast";
    public static final String PENDING_GROUP_SERVER = "temp";
    public static final String STATUS_RAW_JID = "status@" + BROADCAST_SERVER;

    private JidUtils() {
    }

    /**
     * Exact, case-sensitive comparison with the server part; a null jid gives false.
     */
    private static boolean onServer(Jid jid, String server) {
        return jid != null && server.equals(jid.server);
    }

    private static Jid resolve(String raw) {
        return JidResolver.getInstance().resolve(raw);
    }

    public static boolean isStatus(Jid jid) {
        // Matches the whole string, not just the server: "x@broadcast" is a broadcast list, not
        // the status list.
        return jid != null && STATUS_RAW_JID.equals(jid.raw);
    }

    public static boolean isStatusJid(Jid jid) {
        return isStatus(jid);
    }

    public static boolean isStatusBroadcast(Jid jid) {
        return isStatus(jid);
    }

    public static boolean isStatusBroadcast(String raw) {
        return isStatusRawJid(raw);
    }

    public static boolean isStatusRawJid(String raw) {
        return STATUS_RAW_JID.equals(raw);
    }

    public static boolean isGroup(Jid jid) {
        return onServer(jid, GROUP_SERVER);
    }

    public static boolean isGroupJid(Jid jid) {
        return isGroup(jid);
    }

    public static boolean isGroupJid(String raw) {
        return isGroupRawJid(raw);
    }

    public static boolean isGroupRawJid(String raw) {
        return isGroup(resolve(raw));
    }

    public static boolean isPendingGroup(Jid jid) {
        return onServer(jid, PENDING_GROUP_SERVER);
    }

    /** A broadcast list: on the broadcast server, but not the status list. */
    public static boolean isBroadcast(Jid jid) {
        // For example "123@broadcast" gives true and "status@broadcast" false; isBroadcastOrStatus
        // below gives true for both.
        return onServer(jid, BROADCAST_SERVER) && !isStatus(jid);
    }

    public static boolean isBroadcast(String raw) {
        return isBroadcast(resolve(raw));
    }

    public static boolean isBroadcastList(Jid jid) {
        return isBroadcast(jid);
    }

    public static boolean isBroadcastJid(Jid jid) {
        return isBroadcast(jid);
    }

    public static boolean isBroadcastRawJid(String raw) {
        return isBroadcast(resolve(raw));
    }

    /**
     * The status list counts here as well, because only the server is compared.
     */
    public static boolean isBroadcastOrStatus(Jid jid) {
        return onServer(jid, BROADCAST_SERVER);
    }

    public static boolean isUserJid(Jid jid) {
        return onServer(jid, USER_SERVER);
    }

    public static boolean isUserJid(String raw) {
        return isUserJid(resolve(raw));
    }

    public static boolean isSystemJid(Jid jid) {
        return jid != null && jid.isServerPsa();
    }

    /** The announcement account: never a contact. */
    public static boolean isHidden(Jid jid) {
        return isSystemJid(jid);
    }

    /** This protocol has no community jids. */
    public static boolean isCommunity(Jid jid) {
        return false;
    }

    /** Status list, broadcast lists and the announcement account: no one to share with. */
    public static boolean isSpecialJid(Jid jid) {
        return isBroadcastOrStatus(jid) || isSystemJid(jid);
    }

    /** On a server that this client knows. */
    public static boolean isValid(Jid jid) {
        // The status list passes through the broadcast-server test. ME fails every test because
        // its server is empty, so isValid(ME) is false while isNullOrEmpty(ME) is true.
        return isUserJid(jid) || onServer(jid, GROUP_SERVER) || onServer(jid, BROADCAST_SERVER)
                || isPendingGroup(jid);
    }

    public static boolean isInvalid(Jid jid) {
        return !isValid(jid);
    }

    public static boolean isNullOrEmpty(Jid jid) {
        // Null and ME count as empty. Every other Jid the resolver returns has a non-empty raw,
        // because the empty string is always answered with ME.
        return jid == null || jid.raw.isEmpty();
    }

    public static boolean isEmpty(Jid jid) {
        return isNullOrEmpty(jid);
    }

    /** Nothing can be revoked in the announcement account's chat. */
    public static boolean cannotRevokeIn(Jid chat) {
        // A null chat also counts as one where nothing can be revoked.
        return chat == null || isSystemJid(chat);
    }

    public static boolean cannotRevokeFrom(String sender) {
        // Compares with the full announcement jid string; a null sender gives false.
        return JidResolver.SYSTEM_JID.raw.equals(sender);
    }

    public static String getRawString(Jid jid) {
        return jid == null ? null : jid.raw;
    }

    public static String toRawString(Jid jid) {
        return getRawString(jid);
    }

    public static String toPeerJid(Jid jid) {
        return getRawString(jid);
    }

    public static String getUser(Jid jid) {
        return jid == null ? null : jid.user;
    }

    /** The shared instance that {@link JidResolver} hands out for this jid. */
    public static Jid normalize(Jid jid) {
        // Looks the raw string up again so that a Jid from elsewhere becomes the resolver's cached
        // instance; when resolve gives null, the given jid is returned unchanged.
        // JidResolver.SYSTEM_JID is not in the cache, so normalizing it returns a different but
        // equal instance.
        Jid shared = jid == null ? null : resolve(jid.raw);
        return shared != null ? shared : jid;
    }

    /** Keeps the server-props config key; null removes it. */
    public static void setConfigKey(SharedPreferences prefs, String configKey) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new key, but a crash before the write finishes can lose
        // it.
        prefs.edit().putString("server_props:config_key", configKey).apply();
    }
}
