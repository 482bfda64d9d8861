/*
 * Builds the user's own identity once per process from the country code and number in
 * AbTestConfig. It resolves them to a Jid through JidResolver and wraps that Jid in a ChatEntry2.
 * All fields are final and set in the constructor, so an instance built before registration keeps
 * its null values for good. Every getter and isMe check reads these fixed values, and the many
 * getter names return the same jid or entry.
 */
package com.NorviLin;

import android.text.TextUtils;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;

/**
 * The user's own account, read once from the app preferences ("cc" and "ph") that registration
 * writes. {@link #me} is null until the account is registered.
 */
public final class AppConfig2 {
    private static volatile AppConfig2 instance;
    public final Me me;
    private final Jid meJid;
    private final ChatEntry2 self;

    private AppConfig2(AbTestConfig prefs) {
        String cc = prefs.getCountryCode();
        String number = prefs.getPhoneNumber();
        // Both parts must be non-empty. If either is missing, me, meJid and self all stay null,
        // and the chained null checks below carry that through.
        me = TextUtils.isEmpty(cc) || TextUtils.isEmpty(number) ? null : new Me(cc, number);
        // The raw jid is the country code, then the number, then "@" and JidUtils.USER_SERVER; for
        // example, cc "44" and number "7700" give "447700@" followed by the server.
        meJid = me == null ? null : JidResolver.getInstance().resolve(cc + number + "@" + JidUtils.USER_SERVER);
        self = meJid == null ? null : new ChatEntry2(meJid);
    }

    public static AppConfig2 getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from both constructing
        // one.
        if (instance == null) {
            synchronized (AppConfig2.class) {
                if (instance == null) {
                    instance = new AppConfig2(AbTestConfig.getInstance());
                }
            }
        }
        return instance;
    }

    /** The full international number (the user part of the own jid), or null. */
    public String getPhoneNumber() {
        return meJid == null ? null : meJid.user;
    }

    public String getUser() {
        return getPhoneNumber();
    }

    public Jid getMeJid() {
        return meJid;
    }

    public Jid getMyJid() {
        return meJid;
    }

    public Jid getJid() {
        return meJid;
    }

    public Jid getSelfJid() {
        return meJid;
    }

    /** The own contact entry (the one instance for the own jid), or null before registration. */
    public ChatEntry2 getSelf() {
        return self;
    }

    /** Sets the own push name, kept in the preferences. */
    public void setPushName(String name) {
        // The preference is written even before registration; only the in-memory entry is skipped
        // while self is null.
        AbTestConfig.getInstance().edit().putString("push_name", name).apply();
        if (self != null) {
            self.pushName = name;
        }
    }

    public ChatEntry2 getAccount() {
        return getSelf();
    }

    public boolean isMe(Jid jid) {
        // True for a jid that reports itself as me, or for one equal to the resolved own jid; a
        // null jid always gives false.
        return jid != null && (jid.isMe() || jid.equals(meJid));
    }

    public boolean isMe(String rawJid) {
        return isOwnJid(rawJid);
    }

    public boolean isOwnJid(String rawJid) {
        // Compares the raw string exactly, so before registration every input gives false.
        return meJid != null && meJid.raw.equals(rawJid);
    }

    public boolean isValid(String rawJid) {
        return isOwnJid(rawJid);
    }
}
