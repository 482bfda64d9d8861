/*
 * Supplies the account's recovery token. When the rc file in app storage can be read, its token is
 * used. Otherwise a random 20-byte token is kept in memory for the process until a stored one
 * appears. Every call rereads the file, so a token written there takes over at once.
 */
package com.NorviLin.tokens;

import android.content.Context;

import com.NorviLin.core.AppComponent;
import com.lanvedor.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * The account's recovery token. Once the server accepts it, it is kept with the jid it was sent for
 * in files/rc (BackupCrypto.storeRecoveryToken); until then a fresh random one is held for this run.
 */
public final class TokenStore {
    /**
     * Made on the first getToken call that finds no stored token, and reused afterwards so
     * repeated calls return the same bytes.
     */
    private static byte[] pending;

    private TokenStore() {
    }

    /** Whether the stored token was accepted for jid. */
    public static boolean isCurrentFor(Context context, String jid) {
        Stored stored = read(context);
        // False when the file is missing or unreadable, as well as when it holds another jid.
        return stored != null && stored.jid.equals(jid);
    }

    /** The stored token, or the one waiting to be accepted (made the first time it is asked for). */
    public static synchronized byte[] getToken() {
        Stored stored = read(AppComponent.instance.context);
        if (stored != null) {
            return stored.token;
        }
        if (pending == null) {
            pending = new byte[20];
            new SecureRandom().nextBytes(pending);
        }
        return pending;
    }

    /** The stored token (null when none was accepted yet). */
    public static byte[] getStoredToken(Context context) {
        Stored stored = read(context);
        return stored == null ? null : stored.token;
    }

    private static final class Stored {
        final String jid;
        final byte[] token;

        Stored(String jid, byte[] token) {
            this.jid = jid;
            this.token = token;
        }
    }

    private static Stored read(Context context) {
        File file = new File(context.getFilesDir(), "rc");
        if (!file.exists()) {
            return null;
        }
        // File layout: the jid as modified UTF-8 with a two-byte length, then a four-byte token
        // length, then the token bytes. A file cut short fails with an EOF error and is treated as
        // absent.
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            String jid = in.readUTF();
            byte[] token = new byte[in.readInt()];
            in.readFully(token);
            return new Stored(jid, token);
        } catch (IOException e) {
            Log.w("tokenstore/read", e);
            return null;
        }
    }
}
