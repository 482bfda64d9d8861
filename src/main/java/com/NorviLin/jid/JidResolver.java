/*
 * Turns raw jid strings into Jid objects and keeps one instance per distinct string in a
 * concurrent map, so repeated lookups return the same object. resolve is the single path, and
 * parse, getJid, getUserJid and toJids all go through it; toStrings goes the other way. Neither
 * constant is stored in the map. The empty string is answered before the map is read, and
 * resolving SYSTEM_JID's string builds and caches a separate instance that is equal to it.
 */
package com.NorviLin.jid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parses jid strings into shared {@link Jid} instances. The empty string gives {@link #ME}; null,
 * or a string that is not {@code user@server} with both parts set, gives null.
 */
public final class JidResolver {
    /** The own account where no jid is written: own statuses have an empty remote resource. */
    public static final Jid ME = new Jid("", "", "");
    /** The server's announcement account (user "0"). */
    public static final Jid SYSTEM_JID = new Jid("0@" + JidUtils.USER_SERVER, "0", JidUtils.USER_SERVER);

    private static volatile JidResolver instance;
    /**
     * Gains one entry per distinct well-formed string resolved; this class never removes entries.
     */
    private final ConcurrentHashMap<String, Jid> jids = new ConcurrentHashMap<>();

    public static JidResolver getInstance() {
        if (instance == null) {
            synchronized (JidResolver.class) {
                if (instance == null) {
                    instance = new JidResolver();
                }
            }
        }
        return instance;
    }

    public Jid resolve(String raw) {
        if (raw == null) {
            return null;
        }
        if (raw.isEmpty()) {
            return ME;
        }
        Jid jid = jids.get(raw);
        if (jid == null) {
            int at = raw.indexOf('@');
            if (at <= 0 || at == raw.length() - 1 || raw.indexOf('@', at + 1) >= 0) {
                return null;
            }
            jid = new Jid(raw, raw.substring(0, at), raw.substring(at + 1));
            // If another thread cached the same string first, its instance wins and the one just
            // built is dropped, so every caller gets the same object.
            Jid known = jids.putIfAbsent(raw, jid);
            if (known != null) {
                jid = known;
            }
        }
        return jid;
    }

    public Jid parse(String raw) {
        return resolve(raw);
    }

    public Jid getJid(String raw) {
        return resolve(raw);
    }

    /** The jid of {@code raw} if it names a user, else null. */
    public Jid getUserJid(String raw) {
        Jid jid = resolve(raw);
        return JidUtils.isUserJid(jid) ? jid : null;
    }

    /** The jids of {@code raws}, leaving out the malformed ones. */
    public List<Jid> toJids(Collection<String> raws) {
        // Malformed and null strings are skipped, so the result can be shorter than raws; a null
        // collection throws before the loop.
        List<Jid> result = new ArrayList<>(raws.size());
        for (String raw : raws) {
            Jid jid = resolve(raw);
            if (jid != null) {
                result.add(jid);
            }
        }
        return result;
    }

    public static ArrayList<String> toStrings(Collection<Jid> jids) {
        ArrayList<String> raws = new ArrayList<>(jids.size());
        for (Jid jid : jids) {
            raws.add(jid.raw);
        }
        return raws;
    }
}
